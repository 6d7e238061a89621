/*
 * Sets up a single-fragment screen in onCreate. The subclass theme is applied before
 * super.onCreate, then the base layout is set and the action bar icon becomes an up button that
 * finishes the activity. The fragment is placed last.
 */
package com.fensadex.devlib.base.inner;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * 单Fragment的Activity: 主题, 基础布局, 标题栏, 再把 replaceFragment() 放入 getReplaceId()
 */
public abstract class InnerActivity extends FragmentActivity {

	protected ActionBar bar;

	public abstract int getIcon();

	public abstract Fragment replaceFragment();

	public abstract int customTheme();

	public abstract int getBaseLayout();

	public abstract int getReplaceId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be in place before super.onCreate and setContentView so the views
		// inflate with it.
		setTheme(customTheme());
		super.onCreate(savedInstanceState);
		setContentView(getBaseLayout());
		bar = getActionBar();
		if (bar != null) {
			bar.setIcon(getIcon());
			bar.setDisplayHomeAsUpEnabled(true);
		}
		Fragment fragment = replaceFragment();
		// On restore the framework brings back the saved fragment, so the instance from
		// replaceFragment is used only on first creation.
		if (fragment != null && savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(getReplaceId(), fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
