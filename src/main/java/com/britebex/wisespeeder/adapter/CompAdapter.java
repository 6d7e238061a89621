/*
 * Binds CompInfo rows to comp_item through a recycled holder and makes each whole row a toggle. A
 * tap asks ComponentUtils to set the component to the opposite of item.enabled. The item and the
 * row change only on success; otherwise a failure toast appears.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.tools.root.common.CompInfo;
import com.fensadex.tools.root.utils.ComponentUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.holder.CompAdapterHolder;
import com.britebex.wisespeeder.utils.ToastHelper;

import java.util.List;

/**
 * 一个应用的广播接收器与服务: 名称, action, 启用状态; 点一下以 root 禁用或启用
 */
public class CompAdapter extends BaseAdapter<CompInfo> {

	public CompAdapter(Context context, List<CompInfo> list) {
		super(context, list);
	}

	@Override
	public String getValueText(CompInfo item) {
		return item.className;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompAdapterHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comp_item, parent, false);
			holder = new CompAdapterHolder();
			holder.itemReceiverName = (TextView) convertView.findViewById(R.id.itemReceiverName);
			holder.itemReceiverAction = (TextView) convertView.findViewById(R.id.itemReceiverAction);
			holder.itemReceiverStatus = (TextView) convertView.findViewById(R.id.itemReceiverStatus);
			holder.itemReceiverStatusImg = (ImageView) convertView.findViewById(R.id.itemReceiverStatusImg);
			convertView.setTag(holder);
		} else {
			holder = (CompAdapterHolder) convertView.getTag();
		}
		final CompInfo item = list.get(position);
		holder.itemReceiverName.setText(item.className);
		holder.itemReceiverAction.setText(item.action);
		holder.itemReceiverStatus.setText(item.enabled ? R.string.comp_enabled : R.string.comp_disabled);
		holder.itemReceiverStatusImg.setImageResource(item.enabled ? R.drawable.comp_state_on : R.drawable.comp_state_off);
		// The listener is replaced on every bind because convertView may be recycled from another
		// position, and it captures this row's item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 成功后才改显示的状态
				if (ComponentUtils.setComponentEnabled(item.packageName, item.className, !item.enabled)) {
					// This changes the CompInfo object taken from list, so the new state holds on
					// later redraws.
					item.enabled = !item.enabled;
					notifyDataSetChanged();
				} else {
					ToastHelper.showToastShort(R.string.comp_op_fail);
				}
			}
		});
		return convertView;
	}
}
