package com.fensadex.tools.root.common;

/**
 * 应用的一个组件(广播接收器或服务): 类名, 响应的 action, 是否启用
 */
public class CompInfo {
	public String packageName;
	public String className;
	public String action;
	public boolean enabled;
}
