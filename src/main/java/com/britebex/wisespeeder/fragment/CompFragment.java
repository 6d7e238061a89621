/*
 * Shows installed apps in an expandable list of ComInfoGroup groups loaded in the background by
 * CompLoader. initComponents sets an empty adapter, and initLogic registers this fragment and
 * starts the loader. onLoadComplete then hides the loading text, swaps in the groups and expands
 * the first one. Each change in the search box is passed to the adapter's filter, and onDestroy
 * unregisters and resets the loader.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fensadex.devlib.base.BaseFragment;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.adapter.CompPackageAdapter;
import com.britebex.wisespeeder.entity.ComInfoGroup;
import com.britebex.wisespeeder.loader.CompLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件管理: 已安装应用分第三方与系统两组, 点开应用列出它的广播接收器与服务
 */
public class CompFragment extends BaseFragment implements Loader.OnLoadCompleteListener<List<ComInfoGroup>> {

	private ExpandableListView exlvComp;
	private SearchView sv;
	private TextView tvLoading;
	private CompPackageAdapter adapter;
	/**
	 * Kept so onDestroy can detach from it; it stays null until initLogic runs, which is why
	 * onDestroy checks it first.
	 */
	private CompLoader loader;

	public CompFragment() {
	}

	/**
	 * 作为标签页时用, 标题栏不随它改
	 */
	public CompFragment(String tabTitle) {
		super(null, tabTitle);
	}

	@Override
	public int getBarTitle() {
		return R.string.home_memory_optimize;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.home_memory_optimize;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {
		exlvComp = (ExpandableListView) innerView.findViewById(R.id.comp_exlv);
		sv = (SearchView) innerView.findViewById(R.id.comp_search);
		tvLoading = (TextView) innerView.findViewById(R.id.comp_loading);
		// The adapter starts empty so the list can be shown before loading finishes;
		// onLoadComplete replaces its contents with setNewList.
		adapter = new CompPackageAdapter(getActivity(), new ArrayList<ComInfoGroup>());
		exlvComp.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				adapter.getFilter().filter(newText);
				// Filtering runs on every text change rather than on submit. Submit returns false
				// so the SearchView keeps its default handling.
				return true;
			}
		});
	}

	@Override
	public void initLogic() {
		loader = new CompLoader(getActivity());
		loader.registerListener(0, this);
		loader.startLoading();
	}

	@Override
	public void onLoadComplete(Loader<List<ComInfoGroup>> loader, List<ComInfoGroup> data) {
		tvLoading.setVisibility(View.GONE);
		adapter.setNewList(data);
		// 第三方应用一组先展开
		exlvComp.expandGroup(0);
	}

	@Override
	public void onDestroy() {
		if (loader != null) {
			loader.unregisterListener(this);
			loader.reset();
		}
		super.onDestroy();
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_comp;
	}

	@Override
	public String getMainActivityName() {
		return null;
	}

	@Override
	public void initMenu(Menu menu) {
	}

	@Override
	public void onGetNewArguments(Bundle bn) {
	}

	@Override
	public Bundle getFragmentState() {
		return null;
	}
}
