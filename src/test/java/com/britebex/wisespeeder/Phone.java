package com.britebex.wisespeeder;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Filterable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The phone the tests run on: Robolectric's services, apps in its package manager, real APK files built with aapt,
 * and the phone folder of stubs/su.
 */
class Phone {
	static final String LAUNCHER = "com.example.launcher";
	static final File PHONE = new File(System.getProperty("phone.dir", "target/phone"));

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowActivityManager am() {
		return shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** user apps with one running process each, pid 3001, 3002, ...; the launcher is the home app */
	static void run(String... pkgs) {
		List<RunningAppProcessInfo> procs = new ArrayList<>();
		for (int i = 0; i < pkgs.length; i++) {
			install(pkgs[i], 0);
			procs.add(new RunningAppProcessInfo(pkgs[i], 3001 + i, new String[] { pkgs[i] }));
		}
		am().setProcesses(procs);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = LAUNCHER;
		ri.activityInfo.name = LAUNCHER + ".Home";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), ri);
	}

	static void install(String pkg, int flags) {
		if (!pkg.equals(app().getPackageName())) {
			install(pkg, null, 0, flags, 10000 + Math.abs(pkg.hashCode() % 9000), "/system/app/" + pkg + ".apk");
		}
	}

	/** installs a package; sourceDir is the path on the phone (e.g. /system/app/X.apk) */
	static PackageInfo install(String pkg, String label, int versionCode, int flags, int uid, String sourceDir) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.versionName = "1." + versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.uid = uid;
		pi.applicationInfo.sourceDir = sourceDir;
		shadowOf(app().getPackageManager()).installPackage(pi);
		return pi;
	}

	/** a real (unsigned) APK with only a manifest, built by aapt */
	static File apk(File dest, String pkg, int versionCode, String label) throws Exception {
		return apk(dest, "package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\"><application android:label=\""
				+ label + "\"/>");
	}

	/** an APK of the manifest that has these attributes and elements */
	static File apk(File dest, String manifest) throws Exception {
		File dir = Files.createTempDirectory("apk").toFile();
		File man = new File(dir, "AndroidManifest.xml");
		Files.write(man.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" " + manifest
				+ "</manifest>").getBytes("UTF-8"));
		dest.getParentFile().mkdirs();
		dest.delete();
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", man.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", dest.getPath()).start();
		assertTrue(p.waitFor() == 0 && dest.length() > 0);
		return dest;
	}

	static void top(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Main");
		am().setTasks(Collections.singletonList(t));
	}

	/** the pending alarm with this action, or null */
	static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	static void fire(String action) {
		alarms().fireAlarm(alarm(action));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper until the condition holds (work done on other threads), at most 20 s */
	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 1000 && !c.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("timed out", c.call());
	}

	/** the worker thread's part of the adapter's filter (Robolectric runs the whole filter at once), its result not yet shown */
	static void filterPending(Filterable adapter, String query) {
		ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering",
				ReflectionHelpers.ClassParameter.from(CharSequence.class, query));
	}

	static String read(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/** a file of the stand-in phone (stubs/su), e.g. what its shell was given */
	static String log(String name) throws Exception {
		return read(new File(PHONE, name));
	}

	/** the log once root commands that earlier tests' threads still send have landed */
	static String settled(String name) throws Exception {
		String before;
		do {
			before = log(name);
			Thread.sleep(300);
		} while (!before.equals(log(name)));
		return before;
	}

	static Runnable unrooted() {
		final String su = System.getProperty("su.program");
		System.setProperty("su.program", "/nonexistent");
		return () -> {
			if (su == null) {
				System.clearProperty("su.program");
			} else {
				System.setProperty("su.program", su);
			}
		};
	}
}
