/*
 * Hosts several child fragments as action-bar tabs. initComponents adds every page from newPages
 * to flow_container, hidden, in one transaction. initLogic switches the activity's action bar to
 * tab mode and adds one tab per page, tagging each tab with its fragment. Selecting a tab shows
 * its fragment and unselecting hides it, each in a child-manager transaction. Subclasses override
 * newPages and tabTitles together.
 */
package com.britebex.wisespeeder.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;

import com.fensadex.devlib.base.BaseFragment;
import com.britebex.wisespeeder.R;

/**
 * 流量防火墙: 标题栏页签 "流量统计" / "应用流量"; 子类换上别的页 (newPages, tabTitles)
 */
public class FlowContainerFragment extends BaseFragment implements ActionBar.TabListener {

	private Fragment[] fragments;

	@Override
	public int getBarTitle() {
		return R.string.toolbox_flow_wall;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.toolbox_flow_wall;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {
		fragments = newPages();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			ft.add(R.id.flow_container, f);
			ft.hide(f);
		}
		// All pages are added at once and stay attached, so switching tabs only changes visibility
		// and never re-creates a page.
		ft.commit();
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void initLogic() {
		ActionBar bar = getActivity().getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int[] titles = tabTitles();
		// titles is indexed by page position, so tabTitles() needs at least as many entries as
		// newPages(). Adding the first tab selects it, which shows the first page.
		for (int i = 0; i < fragments.length; i++) {
			bar.addTab(bar.newTab().setText(titles[i]).setTag(fragments[i]).setTabListener(this));
		}
	}

	protected Fragment[] newPages() {
		return new Fragment[] { new FlowStatisticsFragment(), new FirewallFragment(false) };
	}

	protected int[] tabTitles() {
		return new int[] { R.string.flow_statistics, R.string.flow_app_traffic };
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_flow_container;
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

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused) {
		// The supplied transaction goes unused; the pages belong to getChildFragmentManager, so a
		// transaction from that manager is committed instead.
		getChildFragmentManager().beginTransaction().show((Fragment) tab.getTag()).commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction unused) {
		getChildFragmentManager().beginTransaction().hide((Fragment) tab.getTag()).commit();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction unused) {
	}
}
