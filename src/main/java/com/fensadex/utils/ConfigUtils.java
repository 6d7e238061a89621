/*
 * Reads and writes boolean settings in the private "config" preferences file; commit writes
 * synchronously, so the value is stored before setBooleanConfig returns.
 */
package com.fensadex.utils;

import android.content.Context;

/**
 * 持久的布尔开关
 */
public class ConfigUtils {
	private static final String CONFIG = "config";

	public static boolean getBooleanConfig(Context context, String key, boolean def) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	public static void setBooleanConfig(Context context, String key, boolean value) {
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
