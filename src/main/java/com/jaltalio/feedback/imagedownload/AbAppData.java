package com.jaltalio.feedback.imagedownload;

/**
 * Process-wide mutable settings; size stays 480×800 until reassigned.
 */
public class AbAppData {

	/** ScreenWidth. */
	public static int uiWidth = 480;

	/** ScreenHeight. */
	public static int uiHeight = 800;

	/** 调试模式. */
	public static boolean DEBUG = true;

	/** 是否开启监控模式. */
	public static boolean mMonitorOpened = false;
	
	/**
	 * log start time
	 */
	public static long startLogTimeInMillis=0;
	
}
