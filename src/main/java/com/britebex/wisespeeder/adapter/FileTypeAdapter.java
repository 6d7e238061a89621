/*
 * Adds nothing to FileSystemAdapter; it only passes the context and list to its constructor.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;

import com.fensadex.utils.common.FileSystemFileInfo;

import java.util.List;

/**
 * 按类型列出的文件: 与文件浏览同样的行 (图标, 名称, 大小, 日期)
 */
public class FileTypeAdapter extends FileSystemAdapter {

	public FileTypeAdapter(Context context, List<FileSystemFileInfo> list) {
		super(context, list);
	}
}
