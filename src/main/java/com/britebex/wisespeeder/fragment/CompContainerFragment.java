package com.britebex.wisespeeder.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;

import com.fensadex.devlib.base.BaseFragment;
import com.britebex.wisespeeder.R;

/**
 * 标签页容器: 标签在标题栏, 选中的页显示在 comp_container_content; 只有组件管理一页
 */
public class CompContainerFragment extends BaseFragment {

	private CompFragment fComp;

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
		fComp = new CompFragment(getString(R.string.comp_tab_title));
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void initLogic() {
		ActionBar bar = getActivity().getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText(R.string.comp_tab_title).setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				getChildFragmentManager().beginTransaction().replace(R.id.comp_container_content, fComp).commit();
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_comp_container;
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
