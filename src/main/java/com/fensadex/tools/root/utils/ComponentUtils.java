/*
 * Lists the broadcast receivers and services declared in an installed package's APK and toggles
 * them through root. parsePackageInfo parses the APK at the package's sourceDir. getPackageRSList
 * turns the parsed receivers and services into CompInfo rows, each carrying its current enabled
 * state from PackageManager. setComponentEnabled flips one component with pm and reads the reply.
 */
package com.fensadex.tools.root.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.util.DisplayMetrics;

import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.common.CompInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用的广播接收器与服务(解析已安装的 apk)
 */
public class ComponentUtils {

	/**
	 * 解析不了时为 null
	 */
	public static PackageParser.Package parsePackageInfo(PackageInfo info, DisplayMetrics dm) {
		if (info == null || info.applicationInfo == null || info.applicationInfo.sourceDir == null) {
			return null;
		}
		try {
			// Any Throwable, including errors as well as exceptions, yields null, so callers must
			// check the result before passing it to getPackageRSList.
			return new PackageParser().parsePackage(new File(info.applicationInfo.sourceDir), 0);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 先接收器后服务; action 为第一个 intent-filter 的第一个 action(没有时为 "")
	 */
	public static List<CompInfo> getPackageRSList(Context context, PackageParser.Package pkg) {
		List<CompInfo> list = new ArrayList<CompInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageParser.Component<?>> comps = new ArrayList<PackageParser.Component<?>>();
		comps.addAll(pkg.receivers);
		comps.addAll(pkg.services);
		for (PackageParser.Component<?> c : comps) {
			CompInfo ci = new CompInfo();
			ci.packageName = pkg.packageName;
			ci.className = c.className;
			ci.action = !c.intents.isEmpty() && c.intents.get(0).countActions() > 0 ? c.intents.get(0).getAction(0) : "";
			int state = pm.getComponentEnabledSetting(new ComponentName(pkg.packageName, c.className));
			// The default state and the explicitly enabled state both count as enabled; only the
			// two disabled states clear the flag.
			ci.enabled = state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
			list.add(ci);
		}
		return list;
	}

	/**
	 * 以 root 执行 pm enable / pm disable 组件, pm 报告了新状态时为 true
	 */
	public static boolean setComponentEnabled(String packageName, String className, boolean enabled) {
		// Single quotes around package/class stop the shell from expanding the '$' found in inner
		// class names.
		String cmd = "pm " + (enabled ? "enable '" : "disable '") + packageName + "/" + className + "'";
		return RootUtils.runCommand(cmd, true).result.contains("new state");
	}
}
