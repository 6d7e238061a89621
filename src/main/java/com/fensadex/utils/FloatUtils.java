/*
 * Shows or hides the floating window by starting or stopping the given service class.
 */
package com.fensadex.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 悬浮窗的显示与隐藏: 启动或停止悬浮窗服务
 */
public class FloatUtils {

	public static void showFloatWindow(Context context, Class<?> service) {
		context.startService(new Intent(context, service));
	}

	public static void hideFloatWindow(Context context, Class<?> service) {
		context.stopService(new Intent(context, service));
	}
}
