/*
 * Works on the checked flag of DataappInfo rows: it counts them, collects them or their package
 * names in list order, or sets every flag at once and refreshes the adapter.
 */
package com.britebex.wisespeeder.utils;

import android.os.Handler;
import android.widget.BaseExpandableListAdapter;

import com.fensadex.tools.root.common.DataappInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表中勾选(checked)项的统计和批量勾选
 */
public class ListUtils {

	public static int getListViewSelectedCount(List<DataappInfo> list) {
		return getListViewSelectedInfo(list).size();
	}

	/**
	 * 勾选项的包名
	 */
	public static List<String> getListViewSelected(List<DataappInfo> list) {
		List<String> names = new ArrayList<String>();
		for (DataappInfo info : getListViewSelectedInfo(list)) {
			names.add(info.info.packageName);
		}
		return names;
	}

	public static List<DataappInfo> getListViewSelectedInfo(List<DataappInfo> list) {
		List<DataappInfo> selected = new ArrayList<DataappInfo>();
		for (DataappInfo info : list) {
			if (info.checked) {
				selected.add(info);
			}
		}
		return selected;
	}

	/**
	 * 全选/全不选; apkStatus 为 -1 的项不能勾选(同单击时的规则)。刷新列表后发消息 1
	 */
	public static void setListViewItemSelectedStatus(List<DataappInfo> list, BaseExpandableListAdapter adapter,
			Handler handler, boolean selected) {
		for (DataappInfo info : list) {
			// Clearing unchecks every row; selecting checks every row except those whose apkStatus
			// is -1.
			info.checked = selected && info.apkStatus != -1;
		}
		adapter.notifyDataSetChanged();
		// Message 1 is sent after the refresh on every call, whether rows were selected or
		// cleared.
		handler.sendEmptyMessage(1);
	}
}
