/*
 * Plain holder with one public field, set and read elsewhere.
 */
package com.fensadex.tools.root.common;

/**
 * 一个应用的缓存目录的大小(字节)
 */
public class CacheInfo {
	public long size;
}
