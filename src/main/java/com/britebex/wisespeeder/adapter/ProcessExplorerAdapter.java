/*
 * Backs an expandable list of apps grouped by MemProcessInfoGroup, where each child is a
 * MemoryProcessInfo holding app info, memory used and a selected flag. Group rows show the group
 * name, a child count and an expand arrow. Child rows show the app icon, label, formatted memory
 * use and a checkbox. Every row is tagged with its group and child positions so that click
 * handlers can map a view back to the data. deleteItem and setNewList change the data and refresh
 * the list, and getCheckedInfos gathers every selected child across all groups.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.tools.root.common.SysappInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.MemProcessInfoGroup;
import com.britebex.wisespeeder.entity.MemoryProcessInfo;
import com.britebex.wisespeeder.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessExplorerAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the caller's list by reference, so deleteItem and the views work on the caller's own
     * groups.
     */
    private List<MemProcessInfoGroup> list = null;
    private LayoutInflater mInflater = null;
    protected final Object lock = new Object();
    private PackageManager pm = null;
    private Context context = null;

    public ProcessExplorerAdapter(Context context, List<MemProcessInfoGroup> list) {

        this.list = list;
        mInflater = LayoutInflater.from(context);
        pm = context.getPackageManager();
        this.context = context;
    }

    /**
     * Removes the child at childPosition from the list that the group's getChildInfos returns,
     * then redraws. A position outside that list throws IndexOutOfBoundsException.
     */
    public void deleteItem(int groupPosition, int childPosition) {
        list.get(groupPosition).getChildInfos().remove(childPosition);
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getChildInfos().get(childPosition);
    }

    /**
     * IDs are plain positions, so child 3 of any group has ID 3.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused. A new row is inflated against the parent without being
        // attached, because the list view attaches it itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sysappinfo_item_child,
                    parent, false);
        }

        MemoryProcessInfo item = list.get(groupPosition).getChildInfos().get(childPosition);

        // A missing package raises NameNotFoundException, which is ignored so that the row still
        // renders.
        try {
            pm.getPackageInfo(item.appInfo.packageName, PackageManager.GET_DISABLED_UNTIL_USED_COMPONENTS);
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
        // This child layout is shared with SysappinfoAdapter, which fills the size view with the
        // APK size. Here the size view is hidden and memory use goes in the version view.
        tv_size.setVisibility(View.GONE);

        CheckBox cb = (CheckBox) convertView
                .findViewById(R.id.sysappinfo_item_child_checkbox);
        if (item != null) {
            iv_icon.setImageDrawable(pm
                    .getApplicationIcon(item.appInfo));
            tv_text.setText(pm.getApplicationLabel(
                    item.appInfo));

            // FileUtils.getFileSize turns memoryUsed into readable text, which follows a fixed
            // label.
            tv_verison.setText("占用:" + FileUtils.getFileSize(item.memoryUsed));

            // The checkbox is set on every bind because a recycled row still shows the state of
            // the item it held before.
            cb.setChecked(item.selected);
        }
        // These tags let a listener recover the positions from the clicked view alone.
        convertView.setTag(R.id.id_sysapp_tag_group, groupPosition);
        convertView.setTag(R.id.id_sysapp_tag_child, childPosition);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from getChildSize, not from the size of getChildInfos.
        return list.get(groupPosition).getChildSize();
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
            view = mInflater.inflate(R.layout.processexplore_item_group, viewGroup,
                    false);
        }

        MemProcessInfoGroup infoGroup = list.get(groupPosition);

        TextView tv_groupname = (TextView) view
                .findViewById(R.id.item_group_name);

        TextView tv_groupnum = (TextView) view
                .findViewById(R.id.item_group_num);

        ImageView iv_arrow = (ImageView) view.findViewById(R.id.group_arrow);

        tv_groupname.setText(infoGroup.getGroupName());
        // Shows the count in brackets, for example "(5)" for five processes.
        tv_groupnum.setText("(" + infoGroup.getChildSize() + ")");

        if (isExpand) {
            iv_arrow.setImageResource(R.drawable.groupindecator_minus);
        } else {
            iv_arrow.setImageResource(R.drawable.groupindecator_plus);
        }

        view.setTag(R.id.id_sysapp_tag_group, groupPosition);
        // A child tag of -1 marks the view as a group row for any code that reads these tags.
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
     * Replaces the data with the new list's reference and redraws.
     */
    public void setNewList(List<MemProcessInfoGroup> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Scans groups in order and children in order, so the result keeps display order. It is empty
     * when nothing is selected.
     */
    public List<MemoryProcessInfo> getCheckedInfos() {
        List<MemoryProcessInfo> list2clear = new ArrayList<MemoryProcessInfo>();
        for (int i = 0; i < getGroupCount(); i++) {
            for (MemoryProcessInfo info : list.get(i).getChildInfos()) {
                if (info.selected) {
                    list2clear.add(info);
                }
            }
        }

        return list2clear;
    }

    /**
     * Returns the lower-cased application label of the SysappInfo's info.
     */
    public String getValueText(SysappInfo item) {
        return pm.getApplicationLabel(item.info)
                .toString().toLowerCase();
    }

}
