/*
 * The attached Activity is stored in activity during onAttach, so it is already set when the hooks
 * run inside onCreateView. resLayoutId must be set before onCreateView; left at 0, inflate finds
 * no layout.
 */
package com.britebex.wisespeeder.common;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首页Fragment基类: 载入 setResLayoutId 给的布局, 依次调用 init, initViews, initEventListeners
 */
public abstract class BaseFragment extends Fragment {
	protected Activity activity;
	private int resLayoutId;

	public void setResLayoutId(int resLayoutId) {
		this.resLayoutId = resLayoutId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View innerView = inflater.inflate(resLayoutId, container, false);
		init();
		initViews(innerView);
		initEventListeners();
		return innerView;
	}

	protected abstract void init();

	public abstract void initViews(View innerView);

	protected abstract void initEventListeners();
}
