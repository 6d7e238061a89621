/*
 * Wraps one private SharedPreferences file. initConfig copies seven stored switches, the battery
 * progress and the float-window coordinates into GlobalInstance statics. The setters write a
 * single key and do not touch GlobalInstance, so a caller that needs the new value at once must
 * also set the static. The other getter and setter pairs store values that never pass through
 * GlobalInstance.
 */
package com.britebex.wisespeeder.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensadex.tools.root.GlobalInstance;

/**
 * 保存的选项与计数, initConfig 把开关读入 GlobalInstance
 */
public class RTConfig {
	private static final String NAME = "rtconfig";

	/**
	 * The preferences are looked up on each call instead of being cached; the framework returns
	 * the same instance for a given name within a process.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each default is the current GlobalInstance value, so a missing key leaves that static
	 * unchanged. On a fresh install, for example, all seven keep their initial values.
	 */
	public static void initConfig(Context context) {
		SharedPreferences sp = sp(context);
		GlobalInstance.autoUpdate = sp.getBoolean("autoUpdate", GlobalInstance.autoUpdate);
		GlobalInstance.saveBattery = sp.getBoolean("saveBattery", GlobalInstance.saveBattery);
		GlobalInstance.showFloatWindow = sp.getBoolean("showFloatWindow", GlobalInstance.showFloatWindow);
		GlobalInstance.showNotify = sp.getBoolean("showNotify", GlobalInstance.showNotify);
		GlobalInstance.battaryProgress = sp.getInt("battaryProgress", GlobalInstance.battaryProgress);
		GlobalInstance.floatWindowPosX = sp.getInt("floatWindowPosX", GlobalInstance.floatWindowPosX);
		GlobalInstance.floatWindowPosY = sp.getInt("floatWindowPosY", GlobalInstance.floatWindowPosY);
	}

	public static void setSaveAutoUpdate(Context context, boolean value) {
		// commit writes synchronously on the calling thread, and its success result is ignored.
		// Every setter below works the same way.
		sp(context).edit().putBoolean("autoUpdate", value).commit();
	}

	public static void setSaveBattery(Context context, boolean value) {
		sp(context).edit().putBoolean("saveBattery", value).commit();
	}

	public static void setShowFloatWindow(Context context, boolean value) {
		sp(context).edit().putBoolean("showFloatWindow", value).commit();
	}

	public static void setShowNotify(Context context, boolean value) {
		sp(context).edit().putBoolean("showNotify", value).commit();
	}

	public static void setBattaryProgress(Context context, int value) {
		sp(context).edit().putInt("battaryProgress", value).commit();
	}

	public static void setFloatWindowPosX(Context context, int value) {
		sp(context).edit().putInt("floatWindowPosX", value).commit();
	}

	public static void setFloatWindowPosY(Context context, int value) {
		sp(context).edit().putInt("floatWindowPosY", value).commit();
	}

	/**
	 * The key string is what is stored on disk, so changing it makes earlier saved values
	 * unreadable. The getter returns 0 until a value is set.
	 */
	public static float getBattryHours(Context context) {
		return sp(context).getFloat("battryHours", 0f);
	}

	public static void setBattryHours(Context context, float value) {
		sp(context).edit().putFloat("battryHours", value).commit();
	}

	public static String getMainBg(Context context) {
		// "main_background" is returned until a background has been saved.
		return sp(context).getString("mainBg", "main_background");
	}

	public static void setMainBg(Context context, String value) {
		sp(context).edit().putString("mainBg", value).commit();
	}

	public static int getMomoryPercent(Context context) {
		return sp(context).getInt("momoryPercent", 0);
	}

	public static void setMomoryPercent(Context context, int value) {
		sp(context).edit().putInt("momoryPercent", value).commit();
	}

	public static long getMonthTrafficStats(Context context) {
		// These counters are stored as longs. Writing another type under the same key would make
		// getLong throw ClassCastException.
		return sp(context).getLong("monthTrafficStats", 0);
	}

	public static void setMonthTrafficStats(Context context, long value) {
		sp(context).edit().putLong("monthTrafficStats", value).commit();
	}

	public static long getInitTrafficStats(Context context) {
		return sp(context).getLong("initTrafficStats", 0);
	}

	public static void setInitTrafficStats(Context context, long value) {
		sp(context).edit().putLong("initTrafficStats", value).commit();
	}

	public static int getTrafficStatsMonth(Context context) {
		// This reads 0 until a month has been saved.
		return sp(context).getInt("trafficStatsMonth", 0);
	}

	public static void setTrafficStatsMonth(Context context, int value) {
		sp(context).edit().putInt("trafficStatsMonth", value).commit();
	}
}
