/*
 * Lists AppTrafficStatsInfo entries with app name, icon, this month's and today's traffic, and
 * Wi-Fi and mobile checkboxes bound to the entry's IptablePackageInfo flags. When isControl is
 * false the checkboxes are hidden. When it is true, a click writes the flag, and if
 * setIptableInfos has supplied a list, that list is handed to IptablesUtils and the rules are
 * applied with the adapter's context. getValueText gives a lowercase search key.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.tools.root.common.IptablePackageInfo;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.table.AppTrafficStatsInfo;
import com.britebex.wisespeeder.holder.IptablesHolder;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;

import java.util.List;

public class IptablesAdapter extends BaseAdapter<AppTrafficStatsInfo> {

	public IptablesAdapter(Context context, List<AppTrafficStatsInfo> list,
			boolean isControl) {
		super(context, list);
		this.isControl = isControl;
	}

	@Override
	public String getValueText(AppTrafficStatsInfo t) {
		// The key is the entry's toString followed by its package name, both lowercased. For
		// example, "Reader" with package "org.example.reader" gives "readerorg.example.reader".
		// The package part is empty when appinfo is null.
		return new StringBuilder()
				.append(t.ipPackageInfo.toString().toLowerCase())
				.append(t.ipPackageInfo.appinfo != null ? t.ipPackageInfo.appinfo.packageName
						.toLowerCase() : "").toString();

	}

	/**
	 * Defaults to true, but the constructor always overwrites it.
	 */
	private boolean isControl = true;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.firewall_item, parent,
					false);
		}
		// The tag check also covers freshly inflated views, which have no holder yet.
		IptablesHolder holder = (IptablesHolder) convertView.getTag();
		if (holder == null) {
			holder = new IptablesHolder();
			holder.chkWifi = (CheckBox) convertView.findViewById(R.id.chk_wifi);
			holder.chk3g = (CheckBox) convertView.findViewById(R.id.chk_3g);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.lable = (TextView) convertView.findViewById(R.id.item_lable);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			convertView.setTag(holder);
		}

		final AppTrafficStatsInfo item = list.get(position);

		if (item != null) {
			holder.app = item.ipPackageInfo;
			holder.name.setText(item.ipPackageInfo.toString());
			// The icon is fetched only when appinfo exists. Otherwise the background is set to
			// null so a recycled row does not keep the previous icon.
			holder.icon
					.setBackgroundDrawable(item.ipPackageInfo.appinfo != null ? pm
							.getApplicationIcon(item.ipPackageInfo.appinfo)
							: null);
			holder.chkWifi.setChecked(item.ipPackageInfo.selected_wifi);
			holder.chk3g.setChecked(item.ipPackageInfo.selected_3g);

			// Listeners are set on every bind so a recycled row writes to its current item.
			holder.chkWifi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The value is read from the view after the click has toggled it.
					item.ipPackageInfo.selected_wifi = ((CheckBox) v)
							.isChecked();
					// item.ipPackageInfo is the entry the rules are built from. Without iptableInfos
					// set, a click only updates the item and applies no rules.
					if (iptableInfos != null) {
						applyOrSaveRules();
					}
				}
			});

			holder.chk3g.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item.ipPackageInfo.selected_3g = ((CheckBox) v).isChecked();
					if (iptableInfos != null) {
						applyOrSaveRules();
					}
				}
			});
			// Visibility is set in both branches on every bind because rows are recycled.
			if (!isControl) {
				holder.chkWifi.setVisibility(View.GONE);
				holder.chk3g.setVisibility(View.GONE);
			} else {
				holder.chkWifi.setVisibility(View.VISIBLE);
				holder.chk3g.setVisibility(View.VISIBLE);
			}
			// Shows monthly and daily traffic, formatted by TrafficStatsUtils.getTrafficStr from
			// getTotalFlowNum and getDayFlowNum.
			holder.lable
					.setText("本月流量:"
							+ TrafficStatsUtils.getTrafficStr(item
									.getTotalFlowNum()) + " 本日流量:"
							+ TrafficStatsUtils.getTrafficStr(item
									.getDayFlowNum()));
		}

		return convertView;
	}

	/**
	 * Stays null until setIptableInfos is called; while it is null, checkbox clicks only change
	 * the flags.
	 */
	private List<IptablePackageInfo> iptableInfos;

	public void setIptableInfos(List<IptablePackageInfo> iptableInfos) {
		this.iptableInfos = iptableInfos;

	}

	private void applyOrSaveRules() {
		// The rules are built from this screen's list: an install or removal clears the cache.
		IptablesUtils.applications = iptableInfos;
		IptablesUtils.applyIptablesRules(context);

	}

}
