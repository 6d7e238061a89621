/*
 * Holds the memory-cleaning whitelist in static, synchronized state. loadExcludeList should run
 * first: it stores a context, resets the list to the locked entries plus this app, and then
 * appends unique user entries from the file. addExclude and removeUserExclude change memory only,
 * and saveExclude writes the user entries back. getExcludeListInstalled narrows the user entries
 * to installed packages.
 */
package com.fensadex.tools.root.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fensadex.tools.root.common.MemIgnoreInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理内存时不结束的应用(白名单)。锁定项是系统必需的应用和自己, 不能移除;
 * 用户项存于应用私有目录的 exclude_list 文件, 一行一个包名。
 */
public class MemorySpecialList {
	private static final String FILE_NAME = "exclude_list";
	private static final String[] LOCKED = { "system", "android", "com.android.phone",
			"com.android.systemui", "android.process.acore", "android.process.media",
			"com.android.inputmethod.latin" };

	private static Context context;
	private static final List<MemIgnoreInfo> excludeList = new ArrayList<MemIgnoreInfo>();
	private static final List<MemIgnoreInfo> excludeListInstalled = new ArrayList<MemIgnoreInfo>();

	public static synchronized void loadExcludeList(Context ctx) {
		// Keeping the application context avoids holding an Activity in a static field; the given
		// context is used when none is returned.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// Clearing first means a reload rebuilds the list instead of duplicating entries.
		excludeList.clear();
		for (String ns : LOCKED) {
			excludeList.add(new MemIgnoreInfo(ns, true));
		}
		excludeList.add(new MemIgnoreInfo(context.getPackageName(), true));
		File f = new File(context.getFilesDir(), FILE_NAME);
		if (!f.exists()) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// Blank lines and names already present, locked ones included, are skipped, so a
				// duplicate or locked name in the file never becomes a removable entry.
				if (line.length() > 0 && inExcludeList(line) == -1) {
					excludeList.add(new MemIgnoreInfo(line, false));
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全部白名单(含锁定项)的副本
	 */
	public static synchronized List<MemIgnoreInfo> getExcludeList() {
		return new ArrayList<MemIgnoreInfo>(excludeList);
	}

	/**
	 * 已安装的用户项; 每次返回同一个列表(就地刷新), 界面因此看得到移除
	 */
	public static synchronized List<MemIgnoreInfo> getExcludeListInstalled(Context ctx) {
		// Loads lazily, so a caller that never ran loadExcludeList still gets a filled list.
		if (context == null) {
			loadExcludeList(ctx);
		}
		PackageManager pm = ctx.getPackageManager();
		excludeListInstalled.clear();
		for (MemIgnoreInfo info : excludeList) {
			if (info.locked) {
				continue;
			}
			try {
				// The lookup throws for a package that is not installed, which leaves it out here;
				// it stays in excludeList and is still saved.
				pm.getApplicationInfo(info.namespace, 0);
				excludeListInstalled.add(info);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return excludeListInstalled;
	}

	public static synchronized boolean addExclude(String ns) {
		if (ns == null || inExcludeList(ns) != -1) {
			return false;
		}
		return excludeList.add(new MemIgnoreInfo(ns, false));
	}

	public static synchronized boolean removeUserExclude(MemIgnoreInfo info) {
		int i = inExcludeList(info.namespace);
		// Unknown names and locked entries are refused, and a removal is not stored on disk until
		// saveExclude runs.
		if (i == -1 || excludeList.get(i).locked) {
			return false;
		}
		excludeList.remove(i);
		// Iterating backwards keeps indexes valid while removing from the list the UI holds.
		for (int j = excludeListInstalled.size() - 1; j >= 0; j--) {
			if (excludeListInstalled.get(j).namespace.equals(info.namespace)) {
				excludeListInstalled.remove(j);
			}
		}
		return true;
	}

	/**
	 * 把用户项写回文件; 还没有载入(无 Context)或写失败时为 false
	 */
	public static synchronized boolean saveExclude() {
		if (context == null) {
			return false;
		}
		try {
			// The file is overwritten with unlocked entries only; locked entries come from
			// loadExcludeList, not from the file.
			FileWriter w = new FileWriter(new File(context.getFilesDir(), FILE_NAME));
			for (MemIgnoreInfo info : excludeList) {
				if (!info.locked) {
					w.write(info.namespace + "\n");
				}
			}
			w.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 在白名单中的位置, 不在时为 -1
	 */
	public static synchronized int inExcludeList(String ns) {
		for (int i = 0; i < excludeList.size(); i++) {
			if (excludeList.get(i).namespace.equals(ns)) {
				return i;
			}
		}
		return -1;
	}

	public static synchronized boolean isExcludeLocked(String ns) {
		int i = inExcludeList(ns);
		return i != -1 && excludeList.get(i).locked;
	}
}
