/*
 * Screen that hosts a SysappFragment. It adds a guide image when the device is not rooted and can
 * play a slide-out animation when it closes.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.fragment.SysappFragment;
import com.britebex.wisespeeder.utils.MemoryUtil;

public class SysappMainActivity extends com.britebex.wisespeeder.common.BaseActivity {

	SysappFragment sysMain = null;
	
	private boolean isQuitNeedAnim = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sysMain = new SysappFragment();
		super.onCreate(savedInstanceState);
		if (!MemoryUtil.hasRooted()) {
			addGuideImage(SysappMainActivity.class.getName(), null);
		}
		// The launching intent opts into the exit animation. Without this extra it defaults to
		// false.
		isQuitNeedAnim = getIntent().getBooleanExtra("isQuitNeedAnim",
				false);
	}

	@Override
	public void finish() {
		super.finish();
		// This runs after super.finish, so it replaces the default transition for this exit,
		// sliding in from the left and out to the right.
		if (isQuitNeedAnim) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	public Fragment replaceFragment() {
		return sysMain;
	}

	@Override
	public int getIcon() {
		return R.drawable.icon;
	}

	@Override
	public int customTheme() {
		return GlobalInstance.theme ? android.R.style.Theme_Holo_Light
				: android.R.style.Theme_Holo;
	}

}
