package com.fensadex.tools.root.common;

import android.content.pm.ApplicationInfo;

/**
 * 系统应用; level: 0 危险卸载, 1 可以卸载, 2 手动卸载
 */
public class SysappInfo {
	public ApplicationInfo info;
	public int level;
	public boolean selected;
}
