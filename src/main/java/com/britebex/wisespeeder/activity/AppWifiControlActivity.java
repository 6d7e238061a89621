/*
 * Hosts a FirewallFragment in BaseActivity and adds a guide image when the device is not rooted.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.FirewallFragment;
import com.britebex.wisespeeder.utils.MemoryUtil;

public class AppWifiControlActivity extends BaseActivity {
	
	FirewallFragment firewallFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		firewallFragment = new FirewallFragment(true);
		super.onCreate(savedInstanceState);
		// The guide is keyed by this class's full name, and the root check runs on every onCreate,
		// recreation included.
		if (!MemoryUtil.hasRooted())
		{
			this.addGuideImage(AppWifiControlActivity.class.getName(), null);
		}
	}

	@Override
	public Fragment replaceFragment() {
		return firewallFragment;
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}
	
	@Override
	public int customTheme() {
		// The light setting uses the app's tab theme rather than plain Holo Light, and the dark
		// setting stays on Holo.
		return GlobalInstance.theme ? R.style.Theme_TabTheme : android.R.style.Theme_Holo;
	}
}
