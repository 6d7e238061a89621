/*
 * Hosts CompFragment in BaseActivity and adds a guide image on unrooted devices. The launching
 * intent can also ask for a slide animation when the screen closes.
 */
package com.britebex.wisespeeder.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.fensadex.tools.root.GlobalInstance;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.BaseActivity;
import com.britebex.wisespeeder.fragment.CompFragment;
import com.britebex.wisespeeder.utils.MemoryUtil;

public class CompActivity extends BaseActivity {
	
	CompFragment fComp = null;
	private boolean isQuitNeedAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fComp = new CompFragment();
		super.onCreate(savedInstanceState);
		if (!MemoryUtil.hasRooted())
		{
			this.addGuideImage(CompActivity.class.getName(), null);
		}
		// A missing extra reads as false, so callers that don't set it get the default exit
		// transition.
		isQuitNeedAnim = getIntent().getBooleanExtra("isQuitNeedAnim", false);
	}

	@Override
	public void finish() {
		super.finish();
		if(isQuitNeedAnim)
		{
			// Must come right after super.finish() so the override applies to this closing
			// transition.
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	@Override
	public Fragment replaceFragment() {
		return fComp;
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
