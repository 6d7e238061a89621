/*
 * Reads total and used memory from ActivityManager, and asks it to kill background processes of
 * user apps found by ProcessUtils, after filtering them.
 */
package com.fensadex.tools.noroot;

import android.app.ActivityManager;
import android.content.Context;

import com.fensadex.tools.root.common.MemProcessInfo;
import com.fensadex.tools.root.common.MemoryInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.fensadex.tools.root.utils.ProcessUtils;

import java.util.List;

/**
 * 内存(无 root): ActivityManager 的内存信息, 结束后台进程
 */
public class MemoryUtilsNR {

	/**
	 * 单位 MB
	 */
	public static MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		MemoryInfo info = new MemoryInfo();
		info.Total = mi.totalMem / 1024 / 1024;
		// Bytes are divided down to whole MB: a 3 GiB total with 1.5 GiB available gives Total
		// 3072 and Used 1536. The max keeps Used from going negative.
		info.Used = Math.max(0, mi.totalMem - mi.availMem) / 1024 / 1024;
		return info;
	}

	/**
	 * 结束不在白名单中、不是自己、也不在前台的用户应用的后台进程
	 */
	public static void cleanMemory(Context context) {
		List<MemProcessInfo> procs = ProcessUtils.getUserProcessList(context);
		if (procs == null) {
			return;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looked up once, before the loop, so every process is compared with the same foreground
		// package.
		String top = ApkUtils.getTopPackage(context);
		for (MemProcessInfo p : procs) {
			// Kills only processes with a known app for which inExcludeList returns -1, and whose
			// name is neither this app's package nor the foreground one.
			if (p.appInfo != null && MemorySpecialList.inExcludeList(p.NAME) == -1
					&& !p.NAME.equals(context.getPackageName()) && !p.NAME.equals(top)) {
				am.killBackgroundProcesses(p.NAME);
			}
		}
	}
}
