package com.fensadex.tools.root.common;

/**
 * 一个应用的缓存目录及其大小(字节)
 */
public class CacheInfo {
	public String packageName;
	public String path;
	public long size;
}
