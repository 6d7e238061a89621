/*
 * Plain stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a share service no registry
 * serves). Nothing to set up: OnekeyShare hands its content to Android's own share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
