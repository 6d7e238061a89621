/*
 * Plain mutable record for one firewall entry, keyed by uid.
 */
package com.fensadex.tools.root.common;

import android.content.pm.ApplicationInfo;

/**
 * 防火墙中的一个应用(按 uid): 勾选 wifi / 3g 表示禁止该网络
 */
public class IptablePackageInfo {
	public int uid;
	public ApplicationInfo appinfo;
	public String name;
	public boolean selected_wifi;
	public boolean selected_3g;
	public long totalBytes;

	@Override
	public String toString() {
		// Lets widgets that call toString, such as ArrayAdapter, show the app name.
		return name;
	}
}
