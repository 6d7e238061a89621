/*
 * Sets up app-wide state when the process starts: config, the debug and crash-report flags from
 * manifest meta-data, a daily traffic-stats alarm, and the traffic-stats service when on mobile
 * data.
 */
package com.britebex.wisespeeder.system;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.utils.AlarmUtils;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.service.TrafficStatsService;
import com.britebex.wisespeeder.utils.NetWorkUtil;

public class WiseApplication extends Application {
	protected static WiseApplication mApplication;
	private static boolean debug = true;

	@Override
	public void onCreate() {
		RTConfig.initConfig(this);
		super.onCreate();
		mApplication = this;
		boolean isRunReport = false;
		// If the app has no meta-data, the exception lands in the catch, leaving DEBUG false and
		// reporting off; a key missing from meta-data that exists reads as false.
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			boolean isDebug = appInfo.metaData.getBoolean("debug");
			GlobalInstance.DEBUG = isDebug;
			isRunReport = appInfo.metaData.getBoolean("report");
		} catch (Exception e) {
			GlobalInstance.DEBUG = false;
		}
		if (isRunReport) {
			Thread.setDefaultUncaughtExceptionHandler(new RootUncaughtExceptionHandler(
					this));
		}

		/*
		 * 初始化统计
		 */
		AlarmUtils.startAlarm(this, AlarmManager.RTC, 999, 0, 0,
				AlarmManager.INTERVAL_DAY, "com.britebex.wisespeeder.update.day.TrafficStats");
		// The traffic service starts only if the network is mobile at launch; nothing here starts
		// it otherwise.
		if (NetWorkUtil.isMobile(this)) {
			startService(new Intent(this, TrafficStatsService.class));
		}
	}

	public static WiseApplication getApplication() {
		return mApplication;
	}

	/**
	 * Returns this class's own flag, not the GlobalInstance.DEBUG value read from meta-data.
	 */
	public static boolean isDebug() {
		return debug;
	}

}
