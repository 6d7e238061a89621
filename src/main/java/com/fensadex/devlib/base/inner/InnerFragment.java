/*
 * onCreateView inflates the subclass layout into innerView. Once the activity exists,
 * onActivityCreated sets the activity title and runs initComponents, initEvents and initLogic in
 * that order, so all three can use innerView. Menus go to initMenu, and setNewArguments forwards a
 * bundle to onGetNewArguments.
 */
package com.fensadex.devlib.base.inner;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面Fragment: 载入 getFragmentLayoutResId() 到 innerView, 依次调用 initComponents, initEvents, initLogic
 */
public abstract class InnerFragment extends Fragment {

	protected View innerView;
	/**
	 * A non-null tabTitle leaves the activity title untouched.
	 */
	protected String tabTitle;

	public InnerFragment() {
		super();
	}

	/**
	 * The framework recreates fragments through the no-argument constructor, so a restored
	 * instance starts with tabTitle null.
	 */
	public InnerFragment(String tabTitle) {
		super();
		this.tabTitle = tabTitle;
	}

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
		// Without this flag onCreateOptionsMenu, and so initMenu, is never called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		innerView = inflater.inflate(getFragmentLayoutResId(), container, false);
		return innerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (tabTitle == null) {
			String title = getCustomTitle();
			// A non-null getCustomTitle wins; otherwise the getBarTitle string resource is used.
			getActivity().setTitle(title != null ? title : getString(getBarTitle()));
		}
		initComponents();
		initEvents();
		initLogic();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		initMenu(menu);
	}

	public void setNewArguments(Bundle bn) {
		onGetNewArguments(bn);
	}
}
