package com.fensadex.tools.root.common;

import android.content.pm.ApplicationInfo;

/**
 * 一个用户进程: 进程名(NAME), 所属应用包名, PID, 应用信息(找不到时为 null), 在进程列表中的位置
 */
public class MemProcessInfo {
	public String NAME;
	public String packageName;
	public int PID;
	public ApplicationInfo appInfo;
	public int position;
}
