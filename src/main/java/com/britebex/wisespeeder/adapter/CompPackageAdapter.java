/*
 * Drives an expandable list of installed packages grouped by level, where each child row shows an
 * app and, once tapped open, a nested list of its components. Tapping a child flips its selected
 * flag and redraws; a selected child gets a CompAdapter built by parsing the package with
 * ComponentUtils and cached by package name. Two lists are kept: fullList holds everything handed
 * in, while list holds what is displayed, and ArrayFilter rebuilds list from fullList by matching
 * the lowercased app label against the query. setNewList replaces both.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensadex.tools.root.common.CompInfo;
import com.fensadex.tools.root.utils.ComponentUtils;
import com.fensadex.utils.UIUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.ComInfoGroup;
import com.britebex.wisespeeder.entity.CompInfoChild;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class CompPackageAdapter extends BaseExpandableListAdapter implements
		Filterable {

	/**
	 * The groups currently displayed; publishResults replaces it after filtering, so positions
	 * passed to the getters refer to this list, not fullList.
	 */
	private List<ComInfoGroup> list;
	private Context context;

	public CompPackageAdapter(Context context, List<ComInfoGroup> list) {
		this.list = list;
		fullList = list;
		this.mInflater = LayoutInflater.from(context);
		this.pm = context.getPackageManager();
		this.context = context;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Expects the group's child list to be non-null; getChildrenCount reports 0 for a null
		// list, so the widget does not ask for children in that case.
		return list.get(groupPosition).getChildInfos().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comp_item_child, parent,
					false);
		}

		final CompInfoChild item = list.get(groupPosition).getChildInfos()
				.get(childPosition);
		ComInfoGroup comInfoGroup = list.get(groupPosition);
		ImageView itemIcon = (ImageView) convertView
				.findViewById(R.id.comp_item_child_icon);
		TextView itemName = (TextView) convertView
				.findViewById(R.id.comp_item_child_name);
		TextView tvReceiverCountValue = (TextView) convertView
				.findViewById(R.id.tvReceiverCountValue);
		final ListView listView = (ListView) convertView
				.findViewById(R.id.comp_item_child_list);
		final RelativeLayout childLayout = (RelativeLayout) convertView
				.findViewById(R.id.comp_item_child_reLayout);
		final LinearLayout childLiLayout = (LinearLayout) convertView
				.findViewById(R.id.comp_item_child_liLayout);

		if (item != null) {
			itemIcon.setBackgroundDrawable(pm.getApplicationIcon(item.pInfo.applicationInfo));
			itemName.setText(pm.getApplicationLabel(item.pInfo.applicationInfo));
			// Level 0 is painted red here and in the group header; every other level uses dim
			// gray.
			if (comInfoGroup.getLevel() == 0) {
				itemName.setTextColor(Color.RED);
			} else {
				itemName.setTextColor(context.getResources().getColor(R.color.dim_gray));
			}
			// The version name of the package goes into this text view.
			tvReceiverCountValue.setText(item.pInfo.versionName);

			// The nested component list is attached only while the child is selected; otherwise
			// its container is hidden.
			if (item.selected) {
				childLiLayout.setVisibility(View.VISIBLE);
				CompAdapter compAdapter = getChildAdapter(item.pInfo);
				listView.setAdapter(compAdapter);
			} else {
				childLiLayout.setVisibility(View.GONE);
			}

			childLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The open state lives on the CompInfoChild, so it survives view recycling,
					// and filtered groups reuse the same child objects, so it survives filtering
					// as well.
					item.selected = !item.selected;
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getChildInfos() == null ? 0 : list
				.get(groupPosition).getChildInfos().size();
	}

	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public int getGroupCount() {
		return list.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comp_item_group, parent,
					false);
		}
		ComInfoGroup group = list.get(groupPosition);

		TextView name = (TextView) convertView
				.findViewById(R.id.comp_item_group_name);
		TextView num = (TextView) convertView
				.findViewById(R.id.comp_item_group_num);
		ImageView groupArrow = (ImageView) convertView
				.findViewById(R.id.group_arrow);

		name.setText(group.getGroupName());
		num.setText("(" + group.getChildSize() + ")");

		if (group.getLevel() == 0) {
			name.setTextColor(Color.RED);
		} else {
			name.setTextColor(context.getResources().getColor(R.color.dim_gray));
		}
		// Swaps the plus and minus indicator to mirror whether the group is expanded.
		if (isExpanded) {
			groupArrow.setImageResource(R.drawable.groupindecator_minus);
		} else {
			groupArrow.setImageResource(R.drawable.groupindecator_plus);
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Resets both the shown and the full list, so any earlier filter result is discarded until the
	 * filter runs again.
	 */
	public void setNewList(List<ComInfoGroup> list) {
		this.list = list;
		fullList = list;
		notifyDataSetChanged();
	}

	/**
	 * Maps a package name to its component adapter; as a WeakHashMap it lets an entry go once its
	 * key string is not referenced elsewhere, and the next expansion then parses the package
	 * again.
	 */
	private WeakHashMap<String, CompAdapter> childAdapterCache = new WeakHashMap<String, CompAdapter>();

	private CompAdapter getChildAdapter(PackageInfo info) {
		CompAdapter cAdapter = null;
		if (childAdapterCache.get(info.packageName) != null) {
			cAdapter = childAdapterCache.get(info.packageName);
		} else {
			// Parsing uses the display metrics from UIUtils; when it yields null the child still
			// gets an adapter over an empty list, and that empty adapter is cached too.
			PackageParser.Package pk = ComponentUtils.parsePackageInfo(info,UIUtils.getDM());
			if (pk != null) {
				List<CompInfo> components = ComponentUtils.getPackageRSList(context, pk);
				cAdapter = new CompAdapter(context, components);
			} else {
				cAdapter = new CompAdapter(context, new ArrayList<CompInfo>());
			}
			childAdapterCache.put(info.packageName, cAdapter);
		}
		return cAdapter;
	}

	private LayoutInflater mInflater;
	private PackageManager pm;

	protected final Object lock = new Object();
	private List<ComInfoGroup> fullList;
	

	/**
	 * The label is lowercased, and so is the query, so matching ignores case.
	 */
	public String getValueText(CompInfoChild item) {
		return pm.getApplicationLabel(item.pInfo.applicationInfo).toString()
				.toLowerCase();
	}

	private ArrayFilter filter;

	public Filter getFilter() {
		if (filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}

	public class ArrayFilter extends Filter {

		/**
		 * Each query starts from fullList, not from the previous result, so widening the query
		 * brings items back. The shown list is left to publishResults on the UI thread.
		 */
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// A null or empty query copies fullList unchanged, restoring every group.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<ComInfoGroup> list = new ArrayList<ComInfoGroup>(
							fullList);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<ComInfoGroup> values = new ArrayList<ComInfoGroup>(
						fullList);
				int count = values.size();

				ArrayList<ComInfoGroup> newValues = new ArrayList<ComInfoGroup>(
						count);

				// Each group is rebuilt as a new ComInfoGroup with the same name and level and
				// only the matching children. Example: the query "Edit" becomes "edit"; a child
				// labelled "Photo Editor" yields "photo editor", which contains it, so it is kept.
				// Groups with no matches stay in the result with an empty child list, so count
				// equals the number of groups.
				for (int i = 0; i < count; i++) {
					ComInfoGroup value = new ComInfoGroup();
					value.setGroupName(values.get(i).getGroupName());
					value.setLevel(values.get(i).getLevel());
					value.setChildInfos(new ArrayList<CompInfoChild>());
					newValues.add(value);
					if (values.get(i).getChildInfos() != null) {
						for (CompInfoChild itemCh : values.get(i)
								.getChildInfos()) {
							String valueText = getValueText(itemCh);

							if (valueText.indexOf(prefixString) != -1) {
								value.getChildInfos().add(itemCh);
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence prefix, FilterResults results) {
			list = (List<ComInfoGroup>) results.values;
			// Since empty groups are kept, count is zero only when fullList is empty, and then the
			// view is invalidated instead of refreshed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
