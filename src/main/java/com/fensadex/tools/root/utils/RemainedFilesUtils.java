/*
 * Finds folders under external storage's Android/data and Android/obb that are named like packages
 * no longer installed, and deletes them recursively.
 */
package com.fensadex.tools.root.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 卸载残留: SD 卡上 Android/data 与 Android/obb 下以包名命名、而该包已不再安装的文件夹
 */
public class RemainedFilesUtils {
	private static final String[] ROOTS = { "Android/data", "Android/obb" };

	public static boolean hasRemainedFiles(Context context) {
		return !getRemainedFiles(context).isEmpty();
	}

	public static List<File> getRemainedFiles(Context context) {
		List<File> list = new ArrayList<File>();
		PackageManager pm = context.getPackageManager();
		for (String root : ROOTS) {
			File[] dirs = new File(Environment.getExternalStorageDirectory(), root).listFiles();
			if (dirs == null) {
				continue;
			}
			for (File dir : dirs) {
				String name = dir.getName();
				// The pattern needs two or more dot-separated parts, each starting with a letter,
				// so "com.foo" qualifies but "cache" does not.
				if (!dir.isDirectory() || !name.matches("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+")) {
					continue;
				}
				try {
					// Only NameNotFoundException marks a folder as left over.
					pm.getPackageInfo(name, 0);
				} catch (PackageManager.NameNotFoundException e) {
					list.add(dir);
				}
			}
		}
		return list;
	}

	/**
	 * 删除这些文件夹(连同内容); 全部删掉时为 true
	 */
	public static boolean deleteRemainedFiles(List<File> files) {
		boolean ok = true;
		for (File f : files) {
			ok &= delete(f);
		}
		return ok;
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				// Children go first because File.delete fails on a non-empty directory; a failed
				// child makes the parent's delete fail too.
				delete(c);
			}
		}
		return f.delete();
	}
}
