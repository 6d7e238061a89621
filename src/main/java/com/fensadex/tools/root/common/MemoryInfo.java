package com.fensadex.tools.root.common;

/**
 * 内存信息, 单位 MB
 */
public class MemoryInfo {
	public long Total;
	public long Used;
}
