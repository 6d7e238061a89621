/*
 * Hosts FileSystemHomeFragment inside BaseActivity through replaceFragment. The fragment is
 * created before super.onCreate so it exists when the base class might need it, and
 * GlobalInstance.theme picks a light or dark Holo theme.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.fragment.FileSystemHomeFragment;

public class FileSystemHomeActivty extends com.britebex.wisespeeder.common.BaseActivity {

	FileSystemHomeFragment fFileSystemHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fFileSystemHome = new FileSystemHomeFragment();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}
	
	@Override
	public Fragment replaceFragment() {
		return fFileSystemHome;
	}
	
	@Override
	public int customTheme() {
		return (GlobalInstance.theme ? android.R.style.Theme_Holo_Light
				: android.R.style.Theme_Holo);
	}

}
