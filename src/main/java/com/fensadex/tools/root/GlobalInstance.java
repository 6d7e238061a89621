/*
 * Process-wide settings kept in static fields. init reads the theme switch and builds the backup
 * folder path; the other fields hold their defaults until assigned elsewhere.
 */
package com.fensadex.tools.root;

import android.content.Context;
import android.os.Environment;

import com.fensadex.utils.ConfigUtils;

/**
 * 全局选项: RTConfig.initConfig 读入保存的开关, init 读入主题与备份目录
 */
public class GlobalInstance {
	public static boolean DEBUG = false;
	public static boolean theme = true;
	public static boolean autoUpdate = true;
	public static boolean saveBattery = false;
	public static boolean showFloatWindow = true;
	public static boolean showNotify = true;
	public static int battaryProgress = 30;
	public static int floatWindowPosX = 0;
	public static int floatWindowPosY = 0;
	public static String backupPath = "";

	public static void init(Context context) {
		theme = ConfigUtils.getBooleanConfig(context, "theme", true);
		// The path ends with a slash, so callers can append a file name directly.
		backupPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WiseSpeeder/backup/";
	}
}
