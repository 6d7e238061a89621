/*
 * Hosts AddWhiteListFragment inside BaseActivity, which gets the fragment from replaceFragment(),
 * the icon from getIcon() and a theme picked by GlobalInstance.theme (true gives Holo Light, false
 * gives dark Holo).
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.AddWhiteListFragment;

public class AddWhiteListActivity extends BaseActivity {

	AddWhiteListFragment addWhiteList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so replaceFragment() already returns a fragment if the
		// base class asks for it during creation.
		addWhiteList = new AddWhiteListFragment();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public Fragment replaceFragment() {
		return addWhiteList;
	}
	@Override
	public int customTheme() {
		return GlobalInstance.theme ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo;
	}
}
