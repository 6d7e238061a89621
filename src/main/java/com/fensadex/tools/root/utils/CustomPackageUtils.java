/*
 * Refreshes a shared list of disabled package names from pm output read through root; without root
 * the list becomes empty.
 */
package com.fensadex.tools.root.utils;

import com.fensadex.command.RootUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户停用(冻结)的应用: root 下 pm list packages -d 的结果
 */
public class CustomPackageUtils {
	public static List<String> customPackages = new ArrayList<String>();

	public static void loadCustomPackages() {
		List<String> list = new ArrayList<String>();
		if (RootUtils.hasRoot() == 2) {
			for (String line : RootUtils.runCommand("pm list packages -d", true).result.split("\n")) {
				if (line.startsWith("package:")) {
					list.add(line.substring("package:".length()).trim());
				}
			}
		}
		// Replacing the field instead of clearing it leaves lists already handed out unchanged.
		customPackages = list;
	}
}
