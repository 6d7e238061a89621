package com.fensadex.tools.root.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * 一个应用或 apk 文件; apkStatus: -1 未知, 0 可升级, 1 可升级(需强制安装), 2 比已安装的旧,
 * 3 未安装, 4 无效 apk, 5 已安装(同版本)
 */
public class DataappInfo {
	public ApplicationInfo info;
	public PackageInfo pInfo;
	public String localPath;
	public String appName;
	public Drawable icon;
	public int apkStatus;
	public boolean checked;
	public boolean isRunning;
}
