/*
 * Wraps android Log so error, debug and info messages are written only while the application
 * reports debug mode, with a default tag for one-argument calls.
 */
package com.britebex.wisespeeder.common;

import android.util.Log;

import com.britebex.wisespeeder.system.WiseApplication;

public class Logging {

	// 默认Tag
	private static String tag = "安卓管理大师--Log";
	
	public static void e(String msg) {
		e(tag, msg);
	}

	public static void e(String tag, String msg) {
		// Checked on every call, so logging follows the current debug flag.
		if (WiseApplication.isDebug()) {
			Log.e(tag, msg);
		}
	}

	public static void debug(String msg) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (WiseApplication.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (WiseApplication.isDebug()) {
			Log.i(tag, msg);
		}
	}

}
