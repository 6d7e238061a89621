/*
 * Shows DataappInfo records as an expandable list whose groups are lists, with a header row that
 * has a select-all checkbox, an item count and an expand arrow. Header labels depend only on group
 * position. list is what every view method reads, and fullList keeps the data last given to the
 * constructor or setNewList. ArrayFilter rebuilds list from fullList by a case-insensitive
 * substring match on appName. Clicking a header checkbox flips the checked flag of every item in
 * that group, refreshes the views and sends message 1 to the handler passed in at construction.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.tools.root.common.DataappInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.holder.HardUpdateAdapterHolder;
import com.britebex.wisespeeder.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class HardUpdateExpandAdapter extends BaseExpandableListAdapter
		implements Filterable {
	private LayoutInflater mInflater;
	/**
	 * list and fullList start out as the same object; only publishResults points list at a
	 * filtered copy.
	 */
	private List<List<DataappInfo>> list;
	private List<List<DataappInfo>> fullList;
	private PackageManager pm;
	private Handler handler;
	private Context context;
	private ArrayFilter filter;

	public HardUpdateExpandAdapter(Context c, Handler h,
			List<List<DataappInfo>> list) {
		this.list = list;
		this.fullList = list;
		handler = h;

		mInflater = LayoutInflater.from(c);

		pm = c.getPackageManager();

		context = c;
	}

	/**
	 * Held while copying fullList when the filter text is empty.
	 */
	protected final Object lock = new Object();

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DataappInfo item = list.get(groupPosition).get(childPosition);

		// Child rows get no status label binding, only the icon, name, path and checkbox.
		HardUpdateAdapterHolder holder = null;
		if (convertView == null) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.hardupdate_item, parent,
					false);
			holder = new HardUpdateAdapterHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.path = (TextView) convertView.findViewById(R.id.item_path);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chk_select);
			convertView.setTag(holder);
		} else {
			holder = (HardUpdateAdapterHolder) convertView.getTag();
		}

		if (item != null) {

			holder.icon.setBackgroundDrawable(item.icon);

			holder.name.setText(item.appName);

			holder.checkBox.setChecked(item.checked);
			// Cleared first so that a recycled row whose item lacks info or pInfo shows blank
			// instead of the previous item's size line.
			holder.path.setText("");
			if (item.info != null && item.pInfo != null) {

				File file = new File(item.localPath);
				holder.path.setText("大小:"
						+ FileUtils.getFileSize(file.length()) + " 版本:"
						+ item.pInfo.versionName);
			}

			if (item.apkStatus == -1) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group counts as zero children, so groups in the list may be null.
		return list.get(groupPosition) == null ? 0 : list.get(groupPosition)
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpand, View view,
			ViewGroup viewGroup) {
		// Declared final so the checkbox listener below captures this group.
		final List<DataappInfo> infoGroup = list.get(groupPosition);
		String apkTypeName;
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = mInflater.inflate(R.layout.hard_update_group_item,
					viewGroup, false);
			holder.name = (TextView) view
					.findViewById(R.id.comp_item_group_name);
			holder.numText = (TextView) view
					.findViewById(R.id.comp_item_group_num);
			holder.arrowImage = (ImageView) view
					.findViewById(R.id.group_arrow);
			holder.checkBox = (CheckBox) view.findViewById(R.id.chk_select_all);

			holder.install = (TextView) view.findViewById(R.id.install);
			holder.clear = (TextView) view.findViewById(R.id.clear);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Shown checked only when the group is non-empty and every item in it is checked.
		holder.checkBox.setChecked(checkIsAllCheck(infoGroup));

		// The listener is replaced on every bind so that a recycled header acts on the group it
		// now shows.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheck(infoGroup);
			}
		});

		// Position 1 is labelled upgradable, position 2 installed, and every other position not
		// installed.
		apkTypeName = "未安装";
		switch (groupPosition) {
		case 1:
			apkTypeName = "可升级";
			break;
		case 2:
			apkTypeName = "已安装";
			break;
		}
		holder.name.setText(apkTypeName);
		holder.numText.setText("(" + infoGroup.size() + ")");
		// Only the upgradable group at position 1 is drawn in red.
		if (groupPosition == 1) {
			holder.name.setTextColor(Color.RED);
		} else {
			holder.name.setTextColor(context.getResources().getColor(
					R.color.dim_gray));
		}
		if (isExpand) {
			holder.arrowImage.setImageResource(R.drawable.groupindecator_minus);
		} else {
			holder.arrowImage.setImageResource(R.drawable.groupindecator_plus);
		}
		return view;
	}

	private void setCheck(List<DataappInfo> info) {// 点击全选复选框
		// If every item is already checked, all are unchecked; otherwise all become checked. For
		// example, a group with 2 of 3 checked becomes all checked, and a second click clears all
		// 3. An empty group stays as it is.
		boolean isAllCheck = checkIsAllCheck(info);
		for (DataappInfo dr : info) {
			dr.checked = !isAllCheck;
		}
		notifyDataSetChanged();
		// The owner gets message 1 after the views are refreshed.
		handler.sendEmptyMessage(1);
	}

	private boolean checkIsAllCheck(List<DataappInfo> info) {// 检查是否已经全部选择
		// An empty group reports false, so its header checkbox never shows checked.
		if (info.size() == 0) {
			return false;
		}
		for (DataappInfo dr : info) {
			if (!dr.checked) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setNewList(List<List<DataappInfo>> list) {
		this.list = list;
		// Both fields are replaced, so later filter runs start from the new data.
		this.fullList = list;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// One filter is created on first request and reused after that.
		if (filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}

	public class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Each run starts from the full list, so successive filters do not narrow each other.
			// The shown list is left to publishResults on the UI thread.
			FilterResults results = new FilterResults();
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<List<DataappInfo>> list = new ArrayList<List<DataappInfo>>(
							fullList);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// The text is lowercased to match the lowercase key, and indexOf matches anywhere
				// in the name. For example, "map" matches "my maps".
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<List<DataappInfo>> lists = new ArrayList<List<DataappInfo>>(
						fullList);
				int count = lists.size();
				ArrayList<List<DataappInfo>> newValues = new ArrayList<List<DataappInfo>>(
						count);
				for (int i = 0; i < count; i++) {
					List<DataappInfo> list = new ArrayList<DataappInfo>();
					// Null groups are left out of the result, which moves any later groups up one
					// position and so changes their header label.
					if (lists.get(i) == null) {
						continue;
					}
					for (DataappInfo value : lists.get(i)) {
						String valueText = getValueText(value);
						if (valueText.indexOf(prefixString) != -1) {
							list.add(value);
						}
					}
					// A group is kept even when nothing in it matched, so positions and header
					// labels stay lined up.
					newValues.add(list);
				}
				results.values = newValues;
				// count is the number of groups, not matching items, so a search with no hits
				// still reports groups and calls notifyDataSetChanged.
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			list = (List<List<DataappInfo>>) results.values;
			// Invalidation happens only when the result has no groups at all.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public String getValueText(DataappInfo dapp) {
		// The label shown in the row; pInfo is null for an APK whose package is not installed.
		return dapp.appName.toLowerCase();
	}

	/**
	 * Caches a header row's child views as the view's tag.
	 */
	class Holder {

		ImageView arrowImage;
		CheckBox checkBox;
		TextView name; // 组名
		TextView numText; // 组内的列表项个数
		TextView install; // 安装
		TextView clear; // 清除
	}

	private WeakHashMap<String, CompAdapter> childAdapterCache = new WeakHashMap<String, CompAdapter>();
}
