/*
 * Describes one file category row: an icon resource, an int name, a FileCategory and a byte size.
 * The constructor sets everything but size, which stays 0 until setSize is called. It implements
 * Serializable so it can be passed in a Bundle or Intent.
 */
package com.britebex.wisespeeder.entity;

import com.britebex.wisespeeder.utils.FileTypeUtil;

import java.io.Serializable;

/**
 * 文件类型
 */
public class FileType implements Serializable{
	private int iconRes;
	/**
	 * Stored and returned as an int, not as text.
	 */
	private int name;
	private long size;
	private FileTypeUtil.FileCategory fileCategory;
	
	public FileType(){
	}
	
	public FileType(int iconRes, int name, FileTypeUtil.FileCategory fc){
		this.iconRes = iconRes;
		this.name = name;
		fileCategory = fc;
	}
	
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
	public int getIconRes() {
		return iconRes;
	}
	public void setName(int name) {
		this.name = name;
	}
	public int getName() {
		return name;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getSize() {
		return size;
	}
	
	public void setFileCategory(FileTypeUtil.FileCategory fileCategory) {
		this.fileCategory = fileCategory;
	}
	
	public FileTypeUtil.FileCategory getFileCategory() {
		return fileCategory;
	}
}
