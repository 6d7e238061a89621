/*
 * Hosts AppCenterFragment in BaseActivity and passes outside events straight to it: activity
 * results, list refreshes and the scroll flag all go to the fragment. When the activity is
 * recreated, the field is switched to the fragment the system restored, so these calls reach the
 * one on screen. On destroy, the controller's item collection is written to a file named PARISED
 * under IOUtils.getPlgCachdir().
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.jaltalio.appcenter.item.Controller;
import com.jaltalio.appcenter.utils.FileHelper;
import com.jaltalio.appcenter.utils.IOUtils;
import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.AppCenterFragment;

public class AppCenterActivity extends BaseActivity {

	AppCenterFragment appCenterFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appCenterFragment = new AppCenterFragment();
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)// 重建时用系统恢复的那个
			appCenterFragment = (AppCenterFragment) getFragmentManager().findFragmentById(getReplaceId());
	}

	@Override
	public int getIcon() {

		return R.drawable.icon;
	}

	@Override
	public Fragment replaceFragment() {
		return appCenterFragment;
	}

	@Override
	public int customTheme() {
		return GlobalInstance.theme ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the fragment whatever the request code, and the fragment decides
		// what to do with it.
		appCenterFragment.setResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	public void refreshAllList() {
		appCenterFragment.refreshAllList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FileHelper.writeObjectToFile(this, Controller.getInstance().getParisedItem(), IOUtils.getPlgCachdir(), "PARISED", true);
	}

	public void setmIsScroll(boolean mIsScroll) {
		appCenterFragment.setmIsScroll(mIsScroll);
	}

}
