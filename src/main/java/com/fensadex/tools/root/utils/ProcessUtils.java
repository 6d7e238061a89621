/*
 * Lists running app processes whose package is not a system app, attaching each package's
 * ApplicationInfo when it is found.
 */
package com.fensadex.tools.root.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fensadex.tools.root.common.MemProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在运行的用户进程(系统应用的进程不算)
 */
public class ProcessUtils {

	/**
	 * 每个进程一项; NAME 与 packageName 为所属应用的包名, 找不到应用时 appInfo 为 null
	 */
	public static List<MemProcessInfo> getUserProcessList(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		// A null from getRunningAppProcesses is passed on as null, not as an empty list.
		if (procs == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		List<MemProcessInfo> list = new ArrayList<MemProcessInfo>();
		for (RunningAppProcessInfo proc : procs) {
			// The first pkgList entry names the owning package; without one, the process name up
			// to ':' is used, so "com.example:remote" gives "com.example".
			String pkg = proc.pkgList != null && proc.pkgList.length > 0 ? proc.pkgList[0]
					: proc.processName.split(":")[0];
			ApplicationInfo ai = null;
			try {
				ai = pm.getApplicationInfo(pkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// Processes whose package lookup failed are kept, with appInfo left null.
			if (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			MemProcessInfo info = new MemProcessInfo();
			info.NAME = pkg;
			info.packageName = pkg;
			info.PID = proc.pid;
			info.appInfo = ai;
			info.position = list.size();
			list.add(info);
		}
		return list;
	}
}
