/*
 * Looks up strings through an application context kept by init, which must run before getString.
 */
package com.fensadex.utils;

import android.content.Context;

/**
 * 没有Context时取资源文字
 */
public class ResourceUtils {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}
}
