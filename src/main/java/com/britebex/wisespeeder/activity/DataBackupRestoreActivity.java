/*
 * Hosts DataBackupRestoreFragment in BaseActivity, and on devices that MemoryUtil reports as
 * unrooted it also adds a guide image keyed by this class name.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.DataBackupRestoreFragment;
import com.britebex.wisespeeder.utils.MemoryUtil;

public class DataBackupRestoreActivity extends BaseActivity {

	DataBackupRestoreFragment fBackupRestore = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so replaceFragment() has a fragment during base setup.
		fBackupRestore = new DataBackupRestoreFragment();
		super.onCreate(savedInstanceState);
		if (!MemoryUtil.hasRooted())
		{
			this.addGuideImage(DataBackupRestoreActivity.class.getName(), null);
		}
	}

	@Override
	public Fragment replaceFragment() {
		return fBackupRestore;
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public int customTheme() {
		// When GlobalInstance.theme is true this picks the app's tab theme, otherwise dark Holo.
		return GlobalInstance.theme ? R.style.Theme_TabTheme : android.R.style.Theme_Holo;
	}
}
