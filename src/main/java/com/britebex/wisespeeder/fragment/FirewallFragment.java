/*
 * Lists per-app traffic loaded by FirewallLoader, narrowed by the search box. isControl decides
 * whether the tip is shown and is passed to the adapter along with the rows. When false, the
 * fragment acts as the app-traffic page of FlowContainerFragment and takes that tab title.
 * onLoadComplete passes each row's ipPackageInfo to the adapter alongside the rows, so the
 * checkboxes edit those objects.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.tools.root.common.IptablePackageInfo;
import com.fensadex.utils.ResourceUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.adapter.IptablesAdapter;
import com.britebex.wisespeeder.entity.table.AppTrafficStatsInfo;
import com.britebex.wisespeeder.loader.FirewallLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用流量列表; isControl 时每行带 Wi-Fi / 3G 勾选框, 勾选立即写入防火墙规则
 */
public class FirewallFragment extends BaseFragment implements
		Loader.OnLoadCompleteListener<List<AppTrafficStatsInfo>>, SearchView.OnQueryTextListener {

	/**
	 * Fixed at construction; it sets both the tip's visibility and the mode given to the adapter.
	 */
	private boolean isControl;
	ListView lvFirewall;
	SearchView sv;
	TextView loadingText;
	FirewallLoader loader;
	IptablesAdapter adapter;
	List<AppTrafficStatsInfo> list = new ArrayList<AppTrafficStatsInfo>();

	public FirewallFragment(boolean isControl) {
		this.isControl = isControl;
		// 作为流量统计的一页时只显示在页签上, 不改动标题
		if (!isControl) {
			tabTitle = ResourceUtils.getString(R.string.flow_app_traffic);
		}
	}

	@Override
	public int getBarTitle() {
		return R.string.func_app_wifi_3g;
	}

	@Override
	public int getBarTitleWithPath() {
		return R.string.func_app_wifi_3g;
	}

	@Override
	public String getCustomTitle() {
		return null;
	}

	@Override
	public void initComponents() {
		lvFirewall = (ListView) innerView.findViewById(R.id.lvFirewall);
		sv = (SearchView) innerView.findViewById(R.id.firewall_sv);
		loadingText = (TextView) innerView.findViewById(R.id.loading_text);
		innerView.findViewById(R.id.firewall_tip).setVisibility(isControl ? View.VISIBLE : View.GONE);
		adapter = new IptablesAdapter(getActivity(), list, isControl);
		lvFirewall.setAdapter(adapter);
		loader = new FirewallLoader(getActivity());
	}

	@Override
	public void initEvents() {
		loader.registerListener(0, this);
		sv.setOnQueryTextListener(this);
	}

	@Override
	public void initLogic() {
		loader.startLoading();
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.layout_firewall;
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
	public void onLoadComplete(Loader<List<AppTrafficStatsInfo>> loader, List<AppTrafficStatsInfo> data) {
		loadingText.setVisibility(View.GONE);
		// A null result becomes an empty list, so the loop and adapter never see null; the field
		// is replaced rather than refilled.
		list = data != null ? data : new ArrayList<AppTrafficStatsInfo>();
		// 勾选框改的就是这些对象, applyIptablesRules 按它们写规则
		List<IptablePackageInfo> infos = new ArrayList<IptablePackageInfo>();
		for (AppTrafficStatsInfo ai : list) {
			infos.add(ai.ipPackageInfo);
		}
		// infos is built in the same order as list, so entry i belongs to row i.
		adapter.setIptableInfos(infos);
		adapter.setNewList(list);
		// Reapplies any query typed while loading to the new rows, so the list matches the search
		// box.
		if (sv.getQuery().length() > 0) {
			adapter.getFilter().filter(sv.getQuery());
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		adapter.getFilter().filter(newText);
		// Filters on every change; returning false leaves the SearchView's default handling in
		// place.
		return false;
	}
}
