/*
 * Reuses FlowContainerFragment's tabbed container with one component-management page. newPages and
 * tabTitles stay index-aligned because the parent pairs them by position.
 */
package com.britebex.wisespeeder.fragment;

import android.app.Fragment;

import com.britebex.wisespeeder.R;

/**
 * 标签页容器: 标签在标题栏, 同流量防火墙的容器; 只有组件管理一页
 */
public class CompContainerFragment extends FlowContainerFragment {

	@Override
	public int getBarTitle() {
		return R.string.home_memory_optimize;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.home_memory_optimize;
	}

	@Override
	protected Fragment[] newPages() {
		return new Fragment[] { new CompFragment(getString(R.string.comp_tab_title)) };
	}

	@Override
	protected int[] tabTitles() {
		return new int[] { R.string.comp_tab_title };
	}
}
