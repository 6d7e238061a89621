/*
 * makeDir creates the busybox folder under the app's files directory and stores its path in
 * BUSYBOX_DIR, which stays empty until makeDir is called.
 */
package com.fensadex.tools.root.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用用到的目录; BUSYBOX_DIR 是拷出 busybox / iptables 的暂存目录(以 "/" 结尾)
 */
public class DirHelper {
	public static String BUSYBOX_DIR = "";

	public static void makeDir(Context context) {
		File dir = new File(context.getFilesDir(), "busybox");
		dir.mkdirs();
		BUSYBOX_DIR = dir.getAbsolutePath() + "/";
	}
}
