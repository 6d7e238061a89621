/*
 * Fetches the active network info on a new thread into the static networkInfo, which stays null or
 * stale until that thread finishes.
 */
package com.fensadex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 在线程里读取当前网络信息
 */
public class NetworkUtils {
	public static NetworkInfo networkInfo;

	public static void doGetNetworkInfoT(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = cm.getActiveNetworkInfo();
			}
		}).start();
	}
}
