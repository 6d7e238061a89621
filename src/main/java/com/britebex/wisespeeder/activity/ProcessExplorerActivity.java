/*
 * Screen that hosts a ProcessExplorerFragment through the base activity's hooks, supplying the app
 * icon and a Holo theme picked from a global setting.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.fragment.ProcessExplorerFragment;

public class ProcessExplorerActivity extends com.britebex.wisespeeder.common.BaseActivity {

	ProcessExplorerFragment processFramgment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		processFramgment = new ProcessExplorerFragment();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public Fragment replaceFragment() {
		return processFramgment;
	}
	
	@Override
	public int customTheme() {
		// If GlobalInstance.theme is true the screen uses the light Holo theme; if false it uses
		// the dark one.
		return GlobalInstance.theme ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo;
	}

}
