/*
 * Reports whether a busybox binary exists in either system directory, checking only when hasRoot
 * returns 2.
 */
package com.fensadex.tools.root.utils;

import com.fensadex.command.RootUtils;

/**
 * busybox 是否已装在手机的 /system/xbin 或 /system/bin
 */
public class BusyboxUtils {

	public static boolean isAppletReady() {
		if (RootUtils.hasRoot() != 2) {
			return false;
		}
		// Any non-blank output from ls is taken to mean a binary was found.
		return RootUtils.runCommand("ls /system/xbin/busybox /system/bin/busybox", true).result.trim().length() > 0;
	}
}
