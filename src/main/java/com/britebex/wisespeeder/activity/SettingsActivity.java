/*
 * Gives the shared BaseActivity screen its settings content: a SettingsFragment made in onCreate,
 * the app icon, and a Holo theme picked by a global flag.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {

	SettingsFragment fSettings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs; replaceFragment returns null until this line has run.
		fSettings = new SettingsFragment();
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment replaceFragment() {
		return fSettings;
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public int customTheme() {
		// A true flag picks the light Holo theme, false the dark one.
		return GlobalInstance.theme ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo;
	}
}
