/*
 * A serializable record for one file-browser entry; the constructor sets only name and fullPath,
 * so isDirectory starts false, dirNum -1 and icon 0.
 */
package com.fensadex.utils.common;

import java.io.Serializable;

/**
 * 文件管理中的一个文件或文件夹
 */
public class FileSystemFileInfo implements Serializable {

	public String name;
	public String fullPath;
	public boolean isDirectory;
	/**
	 * 文件夹内的项数, -1 未知, 0 空文件夹
	 */
	public int dirNum = -1;
	/**
	 * 文件图标 (drawable)
	 */
	public int icon;

	public FileSystemFileInfo(String name, String fullPath) {
		this.name = name;
		this.fullPath = fullPath;
	}
}
