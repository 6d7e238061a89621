/*
 * Carries one process's memory use, list position, selected flag, app info and names for the
 * memory list.
 */
package com.britebex.wisespeeder.entity;

import android.content.pm.ApplicationInfo;

/**
 * 内存进程信息
 */
public class MemoryProcessInfo{
	public long memoryUsed;
	public int position;
	public boolean selected; // 是否被选中

	public ApplicationInfo appInfo = null;
	public String NAME;
	public String packageName;
	/**
	 * The process ids counted under this entry.
	 */
	public int PIDs[];
}
