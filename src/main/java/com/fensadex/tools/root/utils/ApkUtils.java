/*
 * Static helpers over PackageManager and ActivityManager for app lists, running state and apk
 * files. getSystemApps grades installed system apps into levels, which getUninstalledSysAppCount
 * counts. getInstalledApps builds records without a file path, while installApp and
 * getApkFileStatus work from a record's localPath. The label and icon helpers point the given
 * ApplicationInfo at an apk file so its resources load from there.
 */
package com.fensadex.tools.root.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;

import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.common.DataappInfo;
import com.fensadex.tools.root.common.SysappInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 应用与 apk 文件
 */
public class ApkUtils {
	/** 卸载后手机不能正常工作的系统应用 */
	private static final List<String> CORE = Arrays.asList("android", "com.android.phone",
			"com.android.systemui", "com.android.settings", "com.android.packageinstaller");

	/**
	 * 前台任务的包名, 取不到时为 ""
	 */
	public static String getTopPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// One task is enough: the first entry is taken as the foreground one.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getPackageName();
		}
		return "";
	}

	/**
	 * 前台是否为桌面
	 */
	public static boolean isHome(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		String top = getTopPackage(context);
		// A phone may have several launchers, so matching any home-capable package counts. When
		// top is "", nothing matches and the result is false.
		for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
			if (ri.activityInfo.packageName.equals(top)) {
				return true;
			}
		}
		return false;
	}

	public static void openApp(Context context, String pkg, boolean newTask) {
		// This is null when the package has no launcher activity or is not installed, and then
		// nothing opens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			return;
		}
		// Starting an activity from a context that is not an activity, such as a service, requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 还装着的可卸载(level 1)系统应用数
	 */
	public static int getUninstalledSysAppCount(Context context) {
		int n = 0;
		// Runs the full getSystemApps scan on every call.
		for (SysappInfo info : getSystemApps(context)) {
			if (info.level == 1) {
				n++;
			}
		}
		return n;
	}

	/**
	 * withSystem 为 false 时只有用户应用
	 */
	public static List<DataappInfo> getInstalledApps(Context context, boolean withSystem) {
		List<DataappInfo> list = new ArrayList<DataappInfo>();
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			// Entries without applicationInfo are skipped. With withSystem false, anything
			// carrying FLAG_SYSTEM is dropped, including updated system apps, which keep that
			// flag.
			if (pi.applicationInfo == null
					|| (!withSystem && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
				continue;
			}
			DataappInfo info = new DataappInfo();
			info.info = pi.applicationInfo;
			info.pInfo = pi;
			// A null localPath marks an installed app, not an apk file: installApp returns false
			// and getApkFileStatus returns 4 for such records.
			info.localPath = null;
			list.add(info);
		}
		return list;
	}

	public static boolean isAppRunning(Context context, String pkg) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo p : procs) {
				// A name like "com.foo:remote" is cut at the colon so a secondary process counts
				// for its package; pkgList also covers packages that share a process.
				if (p.processName.split(":")[0].equals(pkg)
						|| (p.pkgList != null && Arrays.asList(p.pkgList).contains(pkg))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 系统应用分级: 0 危险(核心应用、常驻应用、系统 uid、providers), 2 手动(/system/priv-app 或
	 * /system/framework 中的特权应用), 1 其余(可以卸载)
	 */
	public static List<SysappInfo> getSystemApps(Context context) {
		List<SysappInfo> list = new ArrayList<SysappInfo>();
		for (ApplicationInfo ai : context.getPackageManager().getInstalledApplications(0)) {
			// This app's own package is left out even when it is installed as a system app.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || ai.packageName.equals(context.getPackageName())) {
				continue;
			}
			SysappInfo info = new SysappInfo();
			info.info = ai;
			// A null sourceDir becomes "", so both path tests fail and the app lands on level 1
			// unless a danger check matched.
			String dir = ai.sourceDir == null ? "" : ai.sourceDir;
			// The danger checks come first, so a persistent app in /system/priv-app gets 0, not 2.
			// System uids such as 1000 are below FIRST_APPLICATION_UID.
			if (CORE.contains(ai.packageName) || ai.packageName.startsWith("com.android.providers.")
					|| (ai.flags & ApplicationInfo.FLAG_PERSISTENT) != 0 || ai.uid < Process.FIRST_APPLICATION_UID) {
				info.level = 0;
			} else if (dir.startsWith("/system/priv-app/") || dir.startsWith("/system/framework/")) {
				info.level = 2;
			} else {
				info.level = 1;
			}
			list.add(info);
		}
		return list;
	}

	/**
	 * 文件大小, 如 "1.25MB" / "300.00KB"
	 */
	public static String getAppSizeWithUnit(String path) {
		// A null path and a missing file both give 0, which prints "0.00KB". 1572864 bytes gives
		// "1.50MB", and 1048575 bytes rounds to "1024.00KB". Locale.US keeps the dot as the
		// decimal separator.
		long len = path == null ? 0 : new File(path).length();
		if (len >= 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", len / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.2fKB", len / 1024f);
	}

	/**
	 * root 下 pm install -r
	 */
	public static boolean installApp(DataappInfo info) {
		if (info == null || info.localPath == null) {
			return false;
		}
		// The path is quoted so spaces survive the shell, and -r replaces an installed copy while
		// keeping its data. Success is judged only by "Success" in stdout.
		return RootUtils.runCommand("pm install -r \"" + info.localPath + "\"", true).result.contains("Success");
	}

	/**
	 * 解析 apk 得到应用信息(sourceDir 指向该文件), 解析不了时为 null
	 */
	public static ApplicationInfo getAppInfoFromPackage(String apkPath) {
		try {
			// PackageParser is not in the public SDK, so Throwable is caught to cover parse
			// failures and also errors from the class or method being absent at runtime.
			PackageParser.Package pkg = new PackageParser().parsePackage(new File(apkPath), 0);
			if (pkg == null || pkg.applicationInfo == null) {
				return null;
			}
			ApplicationInfo ai = pkg.applicationInfo;
			// Pointing sourceDir at the file lets label and icon lookups read resources from the
			// apk.
			ai.sourceDir = apkPath;
			ai.publicSourceDir = apkPath;
			return ai;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * apk 文件与已安装版本比较: 4 无效, 3 未安装, 0 更新(签名相同), 1 更新(签名不同, 须强制安装),
	 * 2 比已安装的旧, 5 相同版本, -1 无法判断
	 */
	public static int getApkFileStatus(Context context, DataappInfo info) {
		if (info == null || info.info == null || info.localPath == null) {
			return 4;
		}
		try {
			PackageManager pm = context.getPackageManager();
			// Flags 0 read only the package name and versionCode; signatures are read separately,
			// and only when the file is newer.
			PackageInfo apk = pm.getPackageArchiveInfo(info.localPath, 0);
			if (apk == null) {
				return 4;
			}
			PackageInfo installed;
			try {
				installed = pm.getPackageInfo(apk.packageName, PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				return 3;
			}
			if (apk.versionCode > installed.versionCode) {
				// 证书另读: 读不出时(如 Robolectric 中)为 null, 再与已安装的比较
				PackageInfo signed = pm.getPackageArchiveInfo(info.localPath, PackageManager.GET_SIGNATURES);
				// Arrays.equals compares the arrays element by element, and two null arrays count
				// as equal. A file at version 12 over an installed 10 gives 0 when the signatures
				// match and 1 when they differ; 9 gives 2, and 10 gives 5.
				return Arrays.equals(signed == null ? null : signed.signatures, installed.signatures) ? 0 : 1;
			}
			return apk.versionCode < installed.versionCode ? 2 : 5;
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getLabelFromPackageFile(Context context, ApplicationInfo info, String path) {
		// The caller's ApplicationInfo is changed and keeps pointing at path afterwards.
		info.sourceDir = path;
		info.publicSourceDir = path;
		try {
			return context.getPackageManager().getApplicationLabel(info).toString();
		} catch (Exception e) {
			// Falls back to the package name when the label cannot be loaded.
			return info.packageName;
		}
	}

	public static Drawable getIconFromPackageFile(Context context, ApplicationInfo info, String path) {
		info.sourceDir = path;
		info.publicSourceDir = path;
		try {
			return context.getPackageManager().getApplicationIcon(info);
		} catch (Exception e) {
			// Falls back to the platform default app icon.
			return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}
	}
}
