/*
 * Plain record pairing a namespace with its locked flag, both set once by the constructor.
 */
package com.fensadex.tools.root.common;

/**
 * 白名单(不清理)中的一项; locked 的项不能被移除
 */
public class MemIgnoreInfo {
	public String namespace;
	public boolean locked;

	public MemIgnoreInfo(String namespace, boolean locked) {
		this.namespace = namespace;
		this.locked = locked;
	}
}
