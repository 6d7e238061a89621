/*
 * Carries out the file browser's actions on a FileSystemFileInfo: it opens the file with an app
 * for its MIME type, deletes it after a confirmation dialog, shows its properties, or pastes it
 * into a folder by a move or a copy. getMimeType maps the file extension to a type, and getIconRes
 * uses that type to pick the list icon. A delete reports back through a Handler message, and a
 * paste reports through its return value. The file work itself is done by FileUtils.deleteFile and
 * FileUtils.copy.
 */
package com.britebex.wisespeeder.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fensadex.utils.common.FileSystemFileInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.view.FileDeleteDialog;
import com.britebex.wisespeeder.view.FileInfoDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作: 打开, 删除, 属性, 粘贴 (剪切/复制)
 */
public class FileOperateUtils {

	/**
	 * 删除完成的消息, obj 为删除的文件
	 */
	public static final int MSG_FILE_DELETED = 10;
	/**
	 * These are the operation codes for doPaste; any value other than OPERATION_CUT is treated as
	 * a copy.
	 */
	public static final int OPERATION_CUT = 0;
	public static final int OPERATION_COPY = 1;

	/**
	 * 用能打开该类型的应用打开文件
	 */
	public static void doOpen(Activity act, FileSystemFileInfo item) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(item.fullPath)), getMimeType(item.name));
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// This runs when no installed activity accepts the intent for this MIME type.
			Toast.makeText(act, R.string.file_open_none, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 确认后删除, 成功时给 handler 发 MSG_FILE_DELETED
	 */
	public static void doPrepareDeleteFile(final Activity act, final FileSystemFileInfo item, final Handler handler) {
		new FileDeleteDialog(act, new FileDeleteDialog.OnDelete() {
			@Override
			public void onDelete() {
				// deleteFile empties a folder first but returns only the result of deleting the
				// top entry, so any child left behind makes it false.
				if (FileUtils.deleteFile(new File(item.fullPath))) {
					// The message's obj is the same FileSystemFileInfo that was passed in.
					handler.obtainMessage(MSG_FILE_DELETED, item).sendToTarget();
				} else {
					Toast.makeText(act, R.string.file_delete_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}, R.string.file_delete_tip).show();
	}

	public static void doShowFileInfo(Activity act, FileSystemFileInfo item) {
		new FileInfoDialog(act, item.fullPath).show();
	}

	/**
	 * 把 item 剪切或复制到文件夹 destDir, 返回新的路径; 同名已存在或失败时返回 null
	 */
	public static String doPaste(FileSystemFileInfo item, String destDir, int operation) {
		File src = new File(item.fullPath);
		File dest = new File(destDir, src.getName());
		// The method never overwrites anything. Pasting into the folder the item is already in
		// also returns null, because dest is then the same path as src.
		if (!src.exists() || dest.exists()) {
			return null;
		}
		try {
			// A cut first tries a plain rename, which moves the file without copying its bytes. If
			// the rename fails, for example across file systems, the code falls through to copy
			// and then delete.
			if (operation == OPERATION_CUT && src.renameTo(dest)) {
				return dest.getPath();
			}
			// Only the contents of a regular file are streamed. copy closes both streams, even
			// when it fails.
			FileUtils.copy(new FileInputStream(src), new FileOutputStream(dest));
			if (operation == OPERATION_CUT) {
				FileUtils.deleteFile(src);
			}
			return dest.getPath();
		} catch (IOException e) {
			// Removes the partly written copy, so that a retry does not find dest already there
			// and return null.
			FileUtils.deleteFile(dest);
			return null;
		}
	}

	/**
	 * 按扩展名取 MIME 类型, 不认识的扩展名为任意类型
	 */
	public static String getMimeType(String name) {
		String type = null;
		// lastIndexOf takes the last extension, so "a.tar.gz" gives "gz".
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			// The extension is lower-cased for the lookup, so "PHOTO.JPG" is looked up as "jpg".
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}

	/**
	 * 文件浏览中文件的图标
	 */
	public static int getIconRes(String name) {
		String type = getMimeType(name);
		if (type.startsWith("audio/")) {
			return R.drawable.format_music;
		} else if (type.startsWith("video/")) {
			return R.drawable.format_media;
		} else if (type.startsWith("image/")) {
			return R.drawable.format_picture;
		} else if (type.equals("text/plain")) {
			return R.drawable.format_text;
		} else if (type.equals("application/zip")) {
			return R.drawable.format_zip;
		} else if (type.equals("application/vnd.android.package-archive")) {
			return R.drawable.format_apk;
		}
		return R.drawable.format_file;
	}
}
