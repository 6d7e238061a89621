/*
 * Runs a started background service that, on its first start, hides the floating widget, loads
 * config and the exclude list, schedules two repeating alarms and does one cleanup pass. Later
 * starts that carry one of the two alarm actions either run another cleanup or redraw the
 * status-bar notification. A cleanup frees memory and, with root, also kills user processes and
 * drops caches. The notification alternates between a battery-saving layout and a system-app
 * layout. The static running flag keeps setup to once per service lifetime, and onDestroy cancels
 * the alarms and restores the main notification and floating window.
 */
package com.britebex.wisespeeder.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.noroot.MemoryUtilsNR;
import com.fensadex.tools.root.common.MemProcessInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.fensadex.tools.root.utils.MemoryUtils;
import com.fensadex.tools.root.utils.ProcessUtils;
import com.fensadex.utils.AlarmUtils;
import com.fensadex.utils.FloatUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.activity.SysappMainActivity;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.utils.MemoryUtil;
import com.britebex.wisespeeder.utils.StringUtil;
import com.britebex.wisespeeder.utils.WiseNotificationUtils;

import java.util.List;

public class SaveBatteryService extends Service {

	/**
	 * Used both as the notification id and as the request code of both content PendingIntents.
	 */
	public static final int notifyId = 100;
	private static final int N_ID = 999;
	/**
	 * Static so isRunning() can read it without an instance; the first onStartCommand sets it and
	 * onDestroy clears it.
	 */
	private static boolean running = false;

	NotificationManager manager = null;
	Notification notifyNotification = null;

	private PendingIntent mainIntent;
	private PendingIntent sysAppIntent;
	private Handler mHandler;

	RemoteViews rv, rvRed;
	/**
	 * Chooses the layout the next notifyChange() shows; it is flipped after every call, so the two
	 * layouts alternate, starting with the battery-saving one.
	 */
	private boolean isBattryNotification = true;
	private int sysAppCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Counted once at creation; the system-app notification text shows this figure and never
		// refreshes it.
		sysAppCount = ApkUtils.getUninstalledSysAppCount(this);

		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intentMain = new Intent(SaveBatteryService.this,
				MainActivity.class);
		intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent = PendingIntent.getActivity(
				SaveBatteryService.this, notifyId, intentMain,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Intent intentSys = new Intent(SaveBatteryService.this,
				SysappMainActivity.class);
		intentSys.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Uses the same request code as mainIntent, but the two intents name different activity
		// components, so FLAG_UPDATE_CURRENT does not make one replace the other.
		sysAppIntent = PendingIntent.getActivity(SaveBatteryService.this,
				notifyId, intentSys, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyNotification = WiseNotificationUtils.buildNotification(
				SaveBatteryService.this, notifyId, intentMain, null,
				false);

		rv = new RemoteViews(getPackageName(), R.layout.notify_layout);
		rvRed = new RemoteViews(getPackageName(), R.layout.notify_layout2);

		// Replaces the view built by buildNotification with the custom layout; notifyChange()
		// later switches between rv and rvRed.
		notifyNotification.contentView = rv;

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void doKillProc(Context context) {
		// The counts logged before and after the kill loop show how many user processes went away.
		Log.e("SaveBatteryService",
				"ProcessList--size1:"
						+ ProcessUtils.getUserProcessList(context).size());
		// kill all user process

		List<MemProcessInfo> lstTmp = ProcessUtils
				.getUserProcessList(context);
		if (lstTmp != null && lstTmp.size() != 0) {
			for (MemProcessInfo mInfo : lstTmp) {
				// A process is killed only if it has app info, is not in the exclude list
				// (inExcludeList returns -1 for no match), is not this app, is not the package on
				// top, and its lowercased name contains neither prefix.
				if (mInfo.appInfo != null
						&& (MemorySpecialList.inExcludeList(mInfo.NAME) == -1)) { // excludeList
					if (!mInfo.NAME.equals(context.getPackageName())
							&& !mInfo.NAME.equals(ApkUtils
									.getTopPackage(context))
							//不处理包名含 com.britebex / com.wisebase 的进程
							&& !mInfo.NAME.toLowerCase().contains(
									"com.britebex")
							&& !mInfo.NAME.toLowerCase().contains(
									"com.wisebase")) {
						MemoryUtils.killProcess(mInfo.PID);
					}
				}
			}
		}
		doDropCache();
		Log.e("SaveBatteryService",
				"ProcessList--size2:"
						+ ProcessUtils.getUserProcessList(context).size());

	}

	private void doDropCache() {
		// 释放缓存
		MemoryUtils.dropCache();
	}

	/**
	 * The memory work runs on a new thread, but the saved-hours counter is raised at once on the
	 * calling thread, so it grows by 0.2 per call with or without root; for example, 1.5 becomes
	 * 1.7.
	 */
	private void cleanT(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MemoryUtilsNR.cleanMemory(context);
				// Killing processes and dropping caches need root, so they run only on a rooted
				// device where root access has not been refused.
				if (MemoryUtil.hasRooted() && !RootUtils.isRejected()) {
					doKillProc(context);
					doDropCache();
				}
			}

		}).start();

		float hours = RTConfig.getBattryHours(this);
		RTConfig.setBattryHours(this, (hours + 0.1f * 2f));

	}

	private void notifyChange() {

		// Both branches show the saved hours and the memory percent. Only the system-app branch
		// also makes a tap on the detail text open the system-app screen.
		if (isBattryNotification) {

			notifyNotification.contentIntent = mainIntent;
			notifyNotification.contentView = rv;
			float saveHours = RTConfig.getBattryHours(this);
			notifyNotification.contentView.setTextViewText(R.id.notify_detail,
					"已为您省电" + StringUtil.getScoreStr(saveHours) + "小时");
			notifyNotification.contentView.setTextViewText(
					R.id.notify_intercept_text,
					StringUtil.getScoreStr(saveHours));

			notifyNotification.contentView.setTextViewText(R.id.notify_ad_text,
					RTConfig.getMomoryPercent(this) + "");

		} else {
			notifyNotification.contentView = rvRed;

			notifyNotification.contentIntent = mainIntent;
			float saveHours = RTConfig.getBattryHours(this);

			notifyNotification.contentView.setTextViewText(R.id.notify_detail,
					"有" + sysAppCount + "项可卸载系统应用");
			notifyNotification.contentView.setTextViewText(
					R.id.notify_intercept_text,
					StringUtil.getScoreStr(saveHours));
			notifyNotification.contentView.setTextViewText(R.id.notify_ad_text,
					RTConfig.getMomoryPercent(this) + "");
			notifyNotification.contentView.setOnClickPendingIntent(
					R.id.notify_detail, sysAppIntent);
		}

		// The flag is flipped before posting, so it already names the layout for the next call.
		isBattryNotification = !isBattryNotification;
		// With the notify option off, the content is still updated and the flag still flips, but
		// nothing is posted.
		if (GlobalInstance.showNotify) {
			manager.notify(notifyId, notifyNotification);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Setup runs only on the first start; later starts, including alarm deliveries, go
		// straight to the action dispatch below.
		if (!running) {
			running = true;
			if (FloatWidgetService.isAlive) {
				FloatWidgetService.isClosedBySelf = true;
				FloatUtils.hideFloatWindow(this, FloatWidgetService.class);
			}

			RTConfig.initConfig(this);
			// The exclude list is loaded before the cleanT call below, because doKillProc checks
			// every process against it.
			MemorySpecialList.loadExcludeList(this);

			/*
			 * 省电定时，30分钟
			 */
			AlarmUtils.startAlarm(getApplicationContext(), AlarmManager.RTC,
					N_ID, 30 * 60 * 1000, "com.fensadex.root.tools.save.battery");
			// Runs one cleanup at once instead of waiting for the first save-battery alarm. Both
			// alarms share request code N_ID and are told apart by their action strings.
			cleanT(this);

			/*
			 * 通知定时，1分钟
			 */
			AlarmUtils.startAlarm(getApplicationContext(), AlarmManager.RTC,
					N_ID, 60 * 1000, "com.fensadex.root.tools.notification");

		}

		// A restart by the system brings the last intent back (START_REDELIVER_INTENT); a null one is skipped.
		if (intent != null) {
			if (intent.getAction() != null) {
				/*
				 * 省电action
				 */
				boolean saveBattery = intent.getAction().equals(
						"com.fensadex.root.tools.save.battery");
				if (saveBattery) {
					cleanT(this);
				}

				/*
				 * 变换通知
				 */
				boolean notification = intent.getAction().equals(
						"com.fensadex.root.tools.notification");
				if (notification) {
					notifyChange();
				}

			}
		}

		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		try {
			/*
			 * 释放定时任务
			 */
			AlarmUtils.cancelAlarm(getApplicationContext(), N_ID,
					"com.fensadex.root.tools.save.battery");
			AlarmUtils.cancelAlarm(getApplicationContext(), N_ID,
					"com.fensadex.root.tools.notification");
			running = false;
		} catch (Exception e) {
		}
		// Reached even when cancelling the alarms threw, because that exception is swallowed.
		stopForeground(true);
		// Puts back what the service changed: the main notification and the floating window, as
		// their options say.
		manager.cancel(notifyId);
		if (GlobalInstance.showNotify) {
			WiseNotificationUtils.showMainNotification(this);
		}
		if (GlobalInstance.showFloatWindow && !FloatWidgetService.isAlive) {
			FloatUtils.showFloatWindow(this, FloatWidgetService.class);
		}
		super.onDestroy();
	}

	/**
	 * Reads the static flag, so the result reflects setup done by any instance until onDestroy
	 * resets it.
	 */
	public static boolean isRunning() {
		return running;
	}

}
