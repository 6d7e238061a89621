/*
 * Hosts FileSystemFragment inside BaseActivity, which receives the fragment through
 * replaceFragment. The fragment is built before super.onCreate, so it already exists if the base
 * class asks for it there. The theme is light or dark depending on GlobalInstance.theme.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.fragment.FileSystemFragment;

public class FileSystemActivity extends com.britebex.wisespeeder.common.BaseActivity {

	FileSystemFragment fragmentFileSystem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fragmentFileSystem = new FileSystemFragment();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}
	
	@Override
	public Fragment replaceFragment() {
		return fragmentFileSystem;
	}

	/**
	 * While the fragment exists, back is consumed and the fragment gets setNewArguments(null)
	 * instead of the activity closing; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragmentFileSystem != null) {
				ret = true;
				fragmentFileSystem.setNewArguments(null);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public int customTheme() {
		return (GlobalInstance.theme ? android.R.style.Theme_Holo_Light
				: android.R.style.Theme_Holo);
	}
}
