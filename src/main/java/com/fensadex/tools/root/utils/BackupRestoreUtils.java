/*
 * Lists APK files in a backup directory and reinstalls one by first removing the installed
 * package. getBackupedApps builds the DataappInfo entries that forceInstallApp consumes, and
 * forceInstallApp needs both info and localPath set on the entry.
 */
package com.fensadex.tools.root.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.common.DataappInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份目录中的 apk, 以及强制安装(先卸载已装的再安装)
 */
public class BackupRestoreUtils {

	/**
	 * 签名不同的更新只能先卸载再装(旧数据随之清除)
	 */
	public static boolean forceInstallApp(Context context, DataappInfo info) {
		// The package name drives the uninstall and localPath drives the install, so the method
		// gives up before running any command if either is missing.
		if (info == null || info.info == null || info.localPath == null) {
			return false;
		}
		RootUtils.runCommand("pm uninstall " + info.info.packageName, true);
		return ApkUtils.installApp(info);
	}

	/**
	 * dir 中每个能解析的 apk 一项(info, localPath); 目录不存在时为空表
	 */
	public static List<DataappInfo> getBackupedApps(Context context, String dir) {
		List<DataappInfo> list = new ArrayList<DataappInfo>();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) {
			return list;
		}
		for (File f : files) {
			if (!f.getName().endsWith(".apk")) {
				continue;
			}
			// A file whose archive yields no ApplicationInfo is skipped, so unparsable .apk files
			// never reach the list.
			ApplicationInfo ai = ApkUtils.getAppInfoFromPackage(f.getAbsolutePath());
			if (ai != null) {
				DataappInfo info = new DataappInfo();
				info.info = ai;
				info.localPath = f.getAbsolutePath();
				list.add(info);
			}
		}
		return list;
	}
}
