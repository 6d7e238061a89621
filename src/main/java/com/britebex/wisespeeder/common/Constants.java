/*
 * Holds app-wide static state: a map of items detected by the parse page and the currently
 * selected plugin, so every screen sees the same values.
 */
package com.britebex.wisespeeder.common;

import com.britebex.wisespeeder.entity.PluginItem;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	//解析页面检测到的项
	private static Map<Integer, Integer> parisedItem = new HashMap<Integer, Integer>();
	//当前选中的插件
	public static PluginItem currentPluginItem = null;
	// 不提供外部进行set数据
	public static void setParisedItem(Map<Integer, Integer> parisedItem) {
	}
	// 获取
	public static Map<Integer, Integer> getParisedItem(){
		// The live map is returned, so callers fill and read it in place.
		return parisedItem;
	}
}
