/*
 * Walks every cache folder under the external Android/data directory recursively, adds up file
 * lengths and formats the total with CacheUtils.formatMB.
 */
package com.fensadex.tools.noroot;

import android.os.Environment;

import com.fensadex.tools.root.utils.CacheUtils;

import java.io.File;

/**
 * 应用缓存(无 root): 只看得到外部存储上的 Android/data/&lt;包名&gt;/cache
 */
public class CacheUtilsNR {

	/**
	 * 这些缓存目录的总大小, 以 MB 计, 如 "12.50M"
	 */
	public static String getUsedCache() {
		long total = 0;
		// listFiles gives null for a missing or unreadable directory, and the total then stays 0.
		File[] apps = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
		if (apps != null) {
			for (File app : apps) {
				total += sizeOf(new File(app, "cache"));
			}
		}
		return CacheUtils.formatMB(total);
	}

	private static long sizeOf(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		// A missing cache folder is neither a file nor listable, so it counts as 0.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				size += sizeOf(c);
			}
		}
		return size;
	}
}
