/*
 * Hosts CompContainerFragment in BaseActivity. It adds a guide image keyed by this class name when
 * MemoryUtil reports no root, and uses the tab theme for the light setting.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.CompContainerFragment;
import com.britebex.wisespeeder.utils.MemoryUtil;

public class CompMainActivity extends BaseActivity {

	CompContainerFragment fCompContainer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Made before super.onCreate, so replaceFragment() is non-null if the base class reads it
		// during creation.
		fCompContainer = new CompContainerFragment();
		super.onCreate(savedInstanceState);
		if (!MemoryUtil.hasRooted())
		{
			this.addGuideImage(CompMainActivity.class.getName(), null);
		}
	}

	@Override
	public Fragment replaceFragment() {
		return fCompContainer;
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public int customTheme() {
		return GlobalInstance.theme ? R.style.Theme_TabTheme : android.R.style.Theme_Holo;
	}

}
