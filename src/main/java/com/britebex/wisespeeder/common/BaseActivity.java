/*
 * Base activity that, after the library base class's onCreate, sets a drawable background on the
 * inherited bar when one exists.
 */
package com.britebex.wisespeeder.common;

import android.os.Bundle;

import com.fensadex.devlib.R;

/**
 * Activity基类Activity
 */
public abstract class BaseActivity extends com.fensadex.devlib.base.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (bar != null) {
			bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
		}
	}
}
