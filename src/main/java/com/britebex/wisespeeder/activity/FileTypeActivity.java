/*
 * Shows FileTypeFragment inside BaseActivity through replaceFragment. The fragment is created
 * ahead of super.onCreate, and GlobalInstance.theme chooses between the light and dark Holo
 * themes.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.fragment.FileTypeFragment;

public class FileTypeActivity extends com.britebex.wisespeeder.common.BaseActivity {

	FileTypeFragment fFileType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fFileType = new FileTypeFragment();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}
	
	@Override
	public Fragment replaceFragment() {
		return fFileType;
	}
	
	@Override
	public int customTheme() {
		return (GlobalInstance.theme ? android.R.style.Theme_Holo_Light
				: android.R.style.Theme_Holo);
	}

}
