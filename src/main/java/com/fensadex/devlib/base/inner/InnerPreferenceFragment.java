/*
 * onCreate loads the subclass preference XML and sets the activity title. It then runs
 * initComponents, initEvents and initLogic before any view exists, so the hooks work on
 * preferences, not views.
 */
package com.fensadex.devlib.base.inner;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * 设置页Fragment: getFragmentLayoutResId() 是偏好 xml, 依次调用 initComponents, initEvents, initLogic
 */
public abstract class InnerPreferenceFragment extends PreferenceFragment {

	public abstract int getBarTitle();

	public abstract int getBarTitleWithPath();

	public abstract String getCustomTitle();

	public abstract void initComponents();

	public abstract void initEvents();

	public abstract void initLogic();

	public abstract int getFragmentLayoutResId();

	public abstract String getMainActivityName();

	public abstract void initMenu(Menu menu);

	public abstract void onGetNewArguments(Bundle bn);

	public abstract Bundle getFragmentState();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu, and so initMenu, to be called.
		setHasOptionsMenu(true);
		// Loaded first so the init hooks below can look up the preferences it declares.
		addPreferencesFromResource(getFragmentLayoutResId());
		String title = getCustomTitle();
		// The fragment is attached by onCreate, so getActivity is set; a null custom title falls
		// back to the getBarTitle resource.
		getActivity().setTitle(title != null ? title : getString(getBarTitle()));
		initComponents();
		initEvents();
		initLogic();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		initMenu(menu);
	}
}
