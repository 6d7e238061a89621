/*
 * Holds the display metrics used for size conversions, starting from system resources until
 * initDisplayMetrics replaces them with the window's display metrics.
 */
package com.fensadex.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算, initDisplayMetrics 之前用系统的默认值
 */
public class UIUtils {
	private static DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

	public static void initDisplayMetrics(Activity activity, WindowManager wm, boolean force) {
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		dm = metrics;
	}

	public static DisplayMetrics getDM() {
		return dm;
	}

	public static int getWidth() {
		return dm.widthPixels;
	}

	public static int dipToPx(int dip) {
		// Adding 0.5 rounds to the nearest pixel, so 10 dip at density 1.5 gives 15.5, which
		// truncates to 15.
		return (int) (dip * dm.density + 0.5f);
	}
}
