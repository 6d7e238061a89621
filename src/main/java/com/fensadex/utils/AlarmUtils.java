/*
 * Schedules repeating broadcast alarms aimed at this app's own package. Every overload ends in
 * setRepeating, and the PendingIntent is matched by requestCode and action, so cancelAlarm with
 * the same pair cancels that alarm.
 */
package com.fensadex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * 重复闹钟, 到时发出带 action 的广播
 */
public class AlarmUtils {

	/**
	 * 每天 hour:minute 起, 每 interval 毫秒一次
	 */
	public static void startAlarm(Context context, int type, int requestCode, int hour, int minute,
			long interval, String action) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// When today's time has passed or is right now, the first run moves to tomorrow, so a
		// request for 08:30 made at 10:00 first fires the next day at 08:30.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		setRepeating(context, type, requestCode, c.getTimeInMillis(), interval, action);
	}

	/**
	 * 一个间隔之后第一次
	 */
	public static void startAlarm(Context context, int type, int requestCode, long interval, String action) {
		startAlarm(context, type, requestCode, interval, action, false);
	}

	/**
	 * now 为 true 时立即第一次, 否则一个间隔之后
	 */
	public static void startAlarm(Context context, int type, int requestCode, long interval, String action,
			boolean now) {
		// With now true the first trigger time is the current moment, so AlarmManager fires it at
		// once.
		setRepeating(context, type, requestCode, System.currentTimeMillis() + (now ? 0 : interval), interval,
				action);
	}

	public static void cancelAlarm(Context context, int requestCode, String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending(context, requestCode, action));
	}

	private static void setRepeating(Context context, int type, int requestCode, long first, long interval,
			String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(type, first, interval, pending(context, requestCode, action));
	}

	private static PendingIntent pending(Context context, int requestCode, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so setting an alarm again with the
		// same requestCode and action replaces the earlier one.
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
