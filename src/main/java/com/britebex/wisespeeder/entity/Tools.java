/*
 * Models toolbox entries: each Tools holds a drawable id, a label string id and an Intent to
 * launch. isSpecial and isNeedRoot classify an entry only by its label id, checked against static
 * id arrays. The nested factory builds entries from three parallel arrays in which index i of
 * imageItems, lableItems and intents together describe one tool, so the three arrays must keep the
 * same length and order.
 */
package com.britebex.wisespeeder.entity;

import android.content.Context;
import android.content.Intent;

import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.AppWifiControlActivity;
import com.britebex.wisespeeder.activity.AutoStartCompActivity;
import com.britebex.wisespeeder.activity.CompActivity;
import com.britebex.wisespeeder.activity.DataBackupRestoreActivity;
import com.britebex.wisespeeder.activity.FileSystemHomeActivty;
import com.britebex.wisespeeder.activity.FirewallActivity;
import com.britebex.wisespeeder.activity.HardUpdateActivity;
import com.britebex.wisespeeder.activity.ProcessExplorerActivity;
import com.britebex.wisespeeder.activity.SysappMainActivity;
import com.britebex.wisespeeder.activity.SystemComponentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 */
public class Tools {

	private int imageItem;
	private int lableItem;
	private Intent intent;
	
	/**
	 * Label ids that isSpecial treats as special; the check compares resource ids, not text.
	 */
	public static int[] specialItems = { R.string.toolbox_flow_wall,
		R.string.toolbox_sys_check, R.string.toolbox_sysapp_uninstall };
	
	public static int[] rootItems = { R.string.func_app_wifi_3g, R.string.toolbox_sysapp_uninstall,
		R.string.toolbox_data_backuprestore, R.string.toolbox_auto_boot }; //必须root的功能
	
	public void setImageItem(int imageItem) {
		this.imageItem = imageItem;
	}

	public void setLableItem(int lableItem) {
		this.lableItem = lableItem;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public int getImageItem() {
		return imageItem;
	}

	public int getLableItem() {
		return lableItem;
	}

	public Intent getIntent() {
		return intent;
	}

	/**
	 * Linear scan over specialItems that stops at the first match. For example, an entry whose
	 * label is toolbox_sys_check returns true, and an entry whose label was never set (0) returns
	 * false.
	 */
	public boolean isSpecial() {
		boolean special = false;

		for (int i = 0; i < specialItems.length; i++) {
			if (lableItem == specialItems[i]) {
				special = true;
				break;
			}
		}
		return special;
	}
	
	/**
	 * Same scan as isSpecial, but over rootItems; for example, func_app_wifi_3g returns true and
	 * toolbox_flow_wall returns false.
	 */
	public boolean isNeedRoot() {
		boolean needRoot = false;

		for (int i = 0; i < rootItems.length; i++) {
			if (lableItem == rootItems[i]) {
				needRoot = true;
				break;
			}
		}
		return needRoot;
	}


	public static class ToosDefaultFactory {

		/**
		 * Position here must match the same position in lableItems and intents, because getTools
		 * and getToolsByLableId read all three arrays with one index.
		 */
		public static int[] imageItems = { R.drawable.toolbox_flow_wall,
				R.drawable.toolbox_web_control,
				R.drawable.toolbox_memory_optimize,
				R.drawable.toolbox_sysapp_uninstall,
				R.drawable.toolbox_file_explore,
				R.drawable.toolbox_force_update,
				R.drawable.toolbox_sys_info,
				R.drawable.toolbox_process_explorer,
				R.drawable.toolbox_sys_check,
				R.drawable.toolbox_data_backup_restore
				};

		public static int[] lableItems = {
				R.string.toolbox_flow_wall,
				R.string.func_app_wifi_3g,
				R.string.home_memory_optimize,
				R.string.toolbox_sysapp_uninstall,
				R.string.toolbox_file_explore,
				R.string.toolbox_force_update,
				R.string.toolbox_auto_boot,
				R.string.process_explorer,
				R.string.toolbox_sys_check,
				R.string.toolbox_data_backuprestore};

		/**
		 * Each class is wrapped in an explicit Intent bound to the caller's Context when entries
		 * are built.
		 */
		public static Class[] intents = { FirewallActivity.class,
				AppWifiControlActivity.class, CompActivity.class,
				SysappMainActivity.class, FileSystemHomeActivty.class,
				HardUpdateActivity.class, AutoStartCompActivity.class,
				ProcessExplorerActivity.class,
				SystemComponentActivity.class,
				DataBackupRestoreActivity.class};

		/**
		 * The loop bound is imageItems.length, so a shorter lableItems or intents array would
		 * throw ArrayIndexOutOfBoundsException. Each call returns a new list with new Intents.
		 */
		public static List<Tools> getTools(Context context) {

			List<Tools> tools = new ArrayList<Tools>();

			for (int i = 0; i < imageItems.length; i++) {
				Tools item = new Tools();
				item.setImageItem(imageItems[i]);
				item.setLableItem(lableItems[i]);
				item.setIntent(new Intent(context, intents[i]));
				tools.add(item);
			}

			return tools;
		}

		/**
		 * Returns null when no label matches, and the first index wins if a label id repeats. For
		 * example, func_app_wifi_3g matches index 1 and gets toolbox_web_control plus an Intent
		 * for AppWifiControlActivity.
		 */
		public static Tools getToolsByLableId(Context context, int lableId) {
			Tools tool = null;

			for (int i = 0; i < lableItems.length; i++) {
				if (lableId == lableItems[i]) {
					tool = new Tools();
					tool.setImageItem(imageItems[i]);
					tool.setLableItem(lableItems[i]);
					tool.setIntent(new Intent(context, intents[i]));
					break;
				}
			}
			return tool;
		}
	}
}
