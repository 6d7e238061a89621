package com.jaltalio.appcenter.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.britebex.wisespeeder.entity.PluginItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用中心共享状态: praised ids, items being downloaded and the item the detail page shows.
 */
public class Controller {

	private static Controller instance;

	private final HashMap<Integer, Integer> parisedItem = new HashMap<Integer, Integer>();
	private final Map<Integer, PluginItem> downPluginItems = new HashMap<Integer, PluginItem>();
	private PluginItem detailItem;

	public static synchronized Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	/** id -> praise count after the user praised it. */
	public Map<Integer, Integer> getParisedItem() {
		return parisedItem;
	}

	/** id -> item being downloaded. */
	public Map<Integer, PluginItem> getDownPluginItems() {
		return downPluginItems;
	}

	public PluginItem getDetailItem() {
		return detailItem;
	}

	public void setDetailItem(PluginItem detailItem) {
		this.detailItem = detailItem;
	}

	/** Apps installed now, by package name (key and value). */
	public Map<String, String> getmPackagMap(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo app : apps) {
			map.put(app.packageName, app.packageName);
		}
		return map;
	}
}
