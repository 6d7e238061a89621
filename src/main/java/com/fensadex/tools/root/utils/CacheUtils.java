/*
 * Measures and clears per-app cache directories through root shell commands. getCacheList turns du
 * output into CacheInfo sizes in bytes, countCache sums them, and formatMB renders the total.
 */
package com.fensadex.tools.root.utils;

import android.content.Context;

import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.common.CacheInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 应用缓存(root): /data/data/&lt;包名&gt;/cache
 */
public class CacheUtils {

	/**
	 * 用 du 量出每个应用的缓存目录(KB)
	 */
	public static List<CacheInfo> getCacheList(Context context) {
		List<CacheInfo> list = new ArrayList<CacheInfo>();
		String out = RootUtils.runCommand("du -s /data/data/*/cache", true).result;
		for (String line : out.split("\n")) {
			// Each du line is a size, whitespace, then a path; the limit of 2 keeps a path
			// containing spaces whole.
			String[] parts = line.trim().split("\\s+", 2);
			if (parts.length < 2 || !parts[1].endsWith("/cache")) {
				continue;
			}
			try {
				CacheInfo info = new CacheInfo();
				// du -s reports kilobytes, so "24 /data/data/x/cache" becomes 24 * 1024 = 24576
				// bytes; a non-numeric size is dropped by the empty catch.
				info.size = Long.parseLong(parts[0]) * 1024;
				list.add(info);
			} catch (NumberFormatException e) {
			}
		}
		return list;
	}

	/**
	 * 总大小, 以 MB 计, 如 "12.50M"
	 */
	public static String countCache(List<CacheInfo> list) {
		long total = 0;
		if (list != null) {
			for (CacheInfo info : list) {
				total += info.size;
			}
		}
		return formatMB(total);
	}

	public static String formatMB(long bytes) {
		// For example, 13107200 bytes / 1024 / 1024 = 12.50 gives "12.50M"; Locale.US keeps the
		// decimal separator a dot.
		return String.format(Locale.US, "%.2fM", bytes / 1024f / 1024f);
	}

	public static void cleanAllCache() {
		RootUtils.runCommand("rm -rf /data/data/*/cache/*", true);
	}
}
