/*
 * Reads memory totals from /proc/meminfo and runs root commands that kill a process or drop the
 * kernel caches.
 */
package com.fensadex.tools.root.utils;

import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.common.MemoryInfo;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 内存(root): 读 /proc/meminfo, 以 root 结束进程和释放缓存
 */
public class MemoryUtils {

	/**
	 * 已用 = 总量 - (空闲 + 缓冲 + 缓存), 单位 MB; 读不到时为 null
	 */
	public static MemoryInfo getMemoryInfo() {
		long total = -1, free = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] kv = line.split(":");
				if (kv.length < 2) {
					continue;
				}
				String key = kv[0].trim();
				// MemFree, Buffers and Cached are summed as reclaimable, so a MemTotal of 2048000
				// kB with 1024000 kB of those gives Used (2048000 - 1024000) / 1024 = 1000 MB.
				if (key.equals("MemTotal") || key.equals("MemFree") || key.equals("Buffers") || key.equals("Cached")) {
					long kb = Long.parseLong(kv[1].trim().split("\\s+")[0]);
					if (key.equals("MemTotal")) {
						total = kb;
					} else {
						free += kb;
					}
				}
			}
			br.close();
		} catch (Exception e) {
			return null;
		}
		// A missing MemTotal line leaves total at -1, which is reported as null rather than as
		// zero.
		if (total <= 0) {
			return null;
		}
		MemoryInfo info = new MemoryInfo();
		info.Total = total / 1024;
		info.Used = Math.max(0, total - free) / 1024;
		return info;
	}

	public static void killProcess(int pid) {
		RootUtils.runCommand("kill -9 " + pid, true);
	}

	public static void dropCache() {
		RootUtils.runCommand("sync\necho 3 > /proc/sys/vm/drop_caches", true);
	}
}
