/*
 * Hosts FlowContainerFragment inside BaseActivity, creating it before super.onCreate so
 * replaceFragment can return it. The theme is the app's tab theme or dark Holo, depending on
 * GlobalInstance.theme.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.fragment.FlowContainerFragment;
import com.britebex.wisespeeder.utils.MemoryUtil;

public class FirewallActivity extends com.britebex.wisespeeder.common.BaseActivity {

	FlowContainerFragment fFlowContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fFlowContainer = new FlowContainerFragment();
		super.onCreate(savedInstanceState);
		// The guide image, keyed by this class name, is added only when MemoryUtil reports the
		// device is not rooted.
		if (!MemoryUtil.hasRooted()) {
			addGuideImage(FirewallActivity.class.getName(), null);
		}
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}
	
	@Override
	public Fragment replaceFragment() {
		return fFlowContainer;
	}

	@Override
	public int customTheme() {
		return (GlobalInstance.theme ? R.style.Theme_TabTheme : android.R.style.Theme_Holo);
	}

}
