/*
 * Backs an expandable list of installed apps grouped by level, with a filter that matches text
 * inside app labels. Two lists are kept: list is what is displayed and fullList is the unfiltered
 * source. The filter builds list from fullList, and setNewList resets both. Each group row has an
 * action button whose caption depends on the group level. The button is highlighted while any
 * child is checked, tagged with the group position and given the listener from setClearListener.
 * Child rows show the icon, label, APK size, version name and a checkbox, with level 0 shown in
 * red.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.tools.root.common.SysappInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.SysappInfoGroup;

import java.util.ArrayList;
import java.util.List;

public class SysappinfoAdapter extends BaseExpandableListAdapter implements
		Filterable {

	/**
	 * The groups currently shown. This is the same object as fullList until a filter result is
	 * published.
	 */
	private List<SysappInfoGroup> list = null;
	/**
	 * Unfiltered groups that every filter run starts from.
	 */
	private List<SysappInfoGroup> fullList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Guards the copy of fullList taken when the filter text is empty.
	 */
	protected final Object lock = new Object();
	private PackageManager pm = null;
	private Context context = null;

	public SysappinfoAdapter(Context context, List<SysappInfoGroup> list) {

		this.list = list;
		this.fullList = list;
		mInflater = LayoutInflater.from(context);
		pm = context.getPackageManager();
		this.context = context;
	}

	public void deleteItem(int groupPosition, int childPosition) {
		// the visible and full lists may share the same child list, so remove by object
		SysappInfo removed = list.get(groupPosition).getSysappInfos().remove(childPosition);
		fullList.get(groupPosition).getSysappInfos().remove(removed);
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getSysappInfos().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sysappinfo_item_child,
					parent, false);
		}

		SysappInfo item = list.get(groupPosition).getSysappInfos()
				.get(childPosition);

		// Stays null when the package is not found, which leaves the version text empty.
		PackageInfo Pinfo = null;
		try {
			Pinfo = pm.getPackageInfo(item.info.packageName, PackageManager.GET_DISABLED_UNTIL_USED_COMPONENTS);
		} catch (PackageManager.NameNotFoundException e) {
		}

		ImageView iv_icon = (ImageView) convertView
				.findViewById(R.id.sysappinfo_item_child_icon);
		TextView tv_text = (TextView) convertView
				.findViewById(R.id.sysappinfo_item_child_name);
		TextView tv_verison = (TextView) convertView
				.findViewById(R.id.sysappinfo_item_child_version);
		TextView tv_size = (TextView) convertView
				.findViewById(R.id.sysappinfo_item_child_size);
		CheckBox cb = (CheckBox) convertView
				.findViewById(R.id.sysappinfo_item_child_checkbox);

		if (item != null) {
			iv_icon.setImageDrawable(pm.getApplicationIcon(item.info));
			tv_text.setText(pm.getApplicationLabel(item.info));
			// Size is read from the APK at sourceDir and formatted with a unit by ApkUtils.
			tv_size.setText(ApkUtils.getAppSizeWithUnit(item.info.sourceDir));

			// Level 0 apps are drawn in red and all other levels in dim gray.
			if (item.level == 0) {
				tv_text.setTextColor(Color.RED);
			} else {
				tv_text.setTextColor(context.getResources().getColor(
						R.color.dim_gray));
			}

			cb.setChecked(item.selected);

		}
		if (Pinfo != null) {
			tv_verison.setText(Pinfo.versionName);
		} else {
			tv_verison.setText("");
		}

		convertView.setTag(R.id.id_sysapp_tag_group, groupPosition);
		convertView.setTag(R.id.id_sysapp_tag_child, childPosition);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null counts as having no children.
		return list.get(groupPosition).getSysappInfos() != null ? list.get(
				groupPosition).getSysappInfos().size() : 0;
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
		if (view == null) {
			view = mInflater.inflate(R.layout.sysappinfo_item_group, viewGroup,
					false);
		}

		SysappInfoGroup infoGroup = list.get(groupPosition);

		TextView tv_groupname = (TextView) view
				.findViewById(R.id.sysappinfo_item_group_name);
		TextView tv_groupnum = (TextView) view
				.findViewById(R.id.sysappinfo_item_group_num);
		Button cleanBtn = (Button) view
				.findViewById(R.id.sysappinfo_item_group_rightBtn);

		ImageView iv_arrow = (ImageView) view.findViewById(R.id.group_arrow);

		tv_groupname.setText(infoGroup.getGroupName());
		tv_groupnum.setText("(" + infoGroup.getChildSize() + ")");

		// The button caption depends on the level: one text for level 0, one for level 1 and one
		// for any other level.
		if (infoGroup.getLevel() == 0) {
			cleanBtn.setText("强制卸载");
		} else if (infoGroup.getLevel() == 1) {
			cleanBtn.setText("一键卸载");
		} else {
			cleanBtn.setText("卸载");
		}

		// The highlight is worked out only when the group row is bound, so it changes only after
		// the list redraws.
		if (hasChildChecked(groupPosition)) {
			cleanBtn.setBackgroundResource(R.drawable.sysapp_uninstall_btn_blue_bg);
			cleanBtn.setTextColor(Color.WHITE);
		} else {
			cleanBtn.setBackgroundResource(R.drawable.sysapp_uninstall_btn_bg);
			cleanBtn.setTextColor(context.getResources().getColor(
					R.color.sysapp_uninstall_gray));
		}
		if (isExpand) {
			iv_arrow.setImageResource(R.drawable.groupindecator_minus);
		} else {
			iv_arrow.setImageResource(R.drawable.groupindecator_plus);
		}
		// The shared listener reads this tag to know which group was clicked. The button carries
		// no child tag.
		cleanBtn.setTag(R.id.id_sysapp_tag_group, groupPosition);

		// The listener is attached only when one has been set, so setClearListener must be called
		// before rows are bound for the buttons to respond.
		if (clearListener != null) {
			cleanBtn.setOnClickListener(clearListener);
		}
		if (infoGroup.getLevel() == 0) {
			tv_groupname.setTextColor(Color.RED);
			tv_groupnum.setTextColor(Color.RED);
		} else {
			tv_groupname.setTextColor(context.getResources().getColor(
					R.color.dim_gray));
			tv_groupnum.setTextColor(context.getResources().getColor(
					R.color.dim_gray));
		}

		view.setTag(R.id.id_sysapp_tag_group, groupPosition);
		view.setTag(R.id.id_sysapp_tag_child, -1);

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Resets both lists to the new data, which drops any active filter.
	 */
	public void setNewList(List<SysappInfoGroup> list) {
		this.list = list;
		this.fullList = list;
		notifyDataSetChanged();
	}

	private View.OnClickListener clearListener;

	public void setClearListener(View.OnClickListener clearListener) {
		this.clearListener = clearListener;
	}

	/**
	 * Reads the displayed list, so a selected app hidden by the current filter is not returned.
	 */
	public List<SysappInfo> getCheckedInfos(int groupPosition) {
		List<SysappInfo> list2clear = new ArrayList<SysappInfo>();
		for (SysappInfo info : list.get(groupPosition).getSysappInfos()) {
			if (info.selected) {
				list2clear.add(info);
			}
		}

		return list2clear;
	}

	/**
	 * Stops at the first selected child. It returns false for a group with no children.
	 */
	public boolean hasChildChecked(int groupPosition) {
		for (SysappInfo info : list.get(groupPosition).getSysappInfos()) {
			if (info.selected) {
				return true;
			}
		}

		return false;
	}

	private ArrayFilter filter;

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards.
		if (filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}

	public class ArrayFilter extends Filter {

		protected FilterResults performFiltering(CharSequence prefix) {

			// Each run starts from fullList, so a prefix is applied to the complete data and not
			// to the previous result. The shown list is left to publishResults on the UI thread.
			FilterResults results = new FilterResults();

			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {

					ArrayList<SysappInfoGroup> l = new ArrayList<SysappInfoGroup>(
							fullList);
					results.values = l;
					results.count = l.size();
				}
			} else {
				// Both sides are lower-cased and matched with indexOf, so the match is
				// case-insensitive and can fall anywhere in the label. For example, "cam" matches
				// "My Camera".
				String prefixString = prefix.toString().toLowerCase();

				final ArrayList<SysappInfoGroup> values = new ArrayList<SysappInfoGroup>(
						fullList);
				final int count = values.size();
				final ArrayList<SysappInfoGroup> newValues = new ArrayList<SysappInfoGroup>(
						count);

				// every group is kept, holding only the apps whose label contains the prefix
				for (int i = 0; i < count; i++) {

					// New group objects are built so that the groups in fullList keep all their
					// children.
					SysappInfoGroup group = new SysappInfoGroup();

					group.setGroupName(values.get(i).getGroupName());
					group.setLevel(values.get(i).getLevel());
					group.setSysappInfos(new ArrayList<SysappInfo>());
					newValues.add(group);

					if (values.get(i).getSysappInfos() != null) {
						for (SysappInfo value : values.get(i).getSysappInfos()) {
							final String valueText = getValueText(value);

							int idx = valueText.indexOf(prefixString);
							if (idx != -1) {
								group.getSysappInfos().add(value);
							}
						}

					}

				}

				results.values = newValues;
				// The count is the number of groups, not the number of matching apps. For example,
				// with 3 groups and no matches the count is still 3, and each group has an empty
				// child list.
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults filterResults) {
			// Runs on the UI thread and replaces only the displayed list. A count of 0 invalidates
			// the list instead of just redrawing it.
			list = (List<SysappInfoGroup>) filterResults.values;
			if (filterResults.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Lower-cased label that the filter searches.
	 */
	public String getValueText(SysappInfo item) {
		return pm.getApplicationLabel(item.info).toString().toLowerCase();
	}

}
