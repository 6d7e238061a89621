/*
 * Shows the about screen: a BaseActivity whose content is a new AboutFragment, with the app icon
 * and a Holo theme that is light or dark according to GlobalInstance.theme.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.AboutFragment;

public class AboutActivity extends BaseActivity {

	AboutFragment fAbout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is assigned before super.onCreate, so replaceFragment returns the fragment rather
		// than null from that call onward.
		fAbout = new AboutFragment();
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment replaceFragment() {
		return fAbout;
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public int customTheme() {
		return GlobalInstance.theme ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo;
	}
}
