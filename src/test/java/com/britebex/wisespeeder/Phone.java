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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone the tests of the float window, power saving and receivers run on (Robolectric's services). */
class Phone {
	static final String LAUNCHER = "com.example.launcher";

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
		if (pkg.equals(app().getPackageName())) {
			return;
		}
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.uid = 10000 + Math.abs(pkg.hashCode() % 9000);
		pi.applicationInfo.sourceDir = "/system/app/" + pkg + ".apk";
		shadowOf(app().getPackageManager()).installPackage(pi);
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

	/** runs the main looper until the condition holds (work done on other threads), at most 10 s */
	static boolean waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return c.getAsBoolean();
	}

	/** what the stand-in phone's shell was given (stubs/su) */
	static String log(String name) throws Exception {
		File f = new File(System.getProperty("phone.dir", "target/phone"), name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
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
