/*
 * Shows AppDetailFragment in BaseActivity and, when the user presses back, sends an explicit
 * result to the caller before closing.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.AppDetailFragment;

public class AppDetailActivity extends BaseActivity {

	private AppDetailFragment appDetailFragment;

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public Fragment replaceFragment() {
		return appDetailFragment;
	}

	@Override
	public int customTheme() {
		return GlobalInstance.theme ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so replaceFragment() returns a fragment if the base class
		// calls it during creation.
		appDetailFragment = new AppDetailFragment();
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over. Returning true stops the default back handling from
		// also running, and every other key falls through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// result code 2 tells the caller that the detail page was left with back
			setResult(2, intent);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
