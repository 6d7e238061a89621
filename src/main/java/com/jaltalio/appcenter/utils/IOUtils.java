package com.jaltalio.appcenter.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 应用中心文件工具. Folders live under <external storage>/WiseSpeeder/appcenter/.
 */
public class IOUtils {

	private static File getBaseDir() {
		return new File(Environment.getExternalStorageDirectory(), "WiseSpeeder" + File.separator + "appcenter");
	}

	/** Folder of the list cache files and the praised ids (made if missing). */
	public static File getPlgCachdir() {
		File dir = new File(getBaseDir(), "cache");
		dir.mkdirs();
		return dir;
	}

	/** Folder of downloaded APKs (made if missing). */
	public static File getDownloadFolder() {
		File dir = new File(getBaseDir(), "download");
		dir.mkdirs();
		return dir;
	}

	/** Whether path exists; with createIfMissing a missing path is made as a folder first. */
	public static boolean checkFileExists(String path, boolean createIfMissing) {
		File file = new File(path);
		if (!file.exists() && createIfMissing) {
			file.mkdirs();
		}
		return file.exists();
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).isFile();
	}

	/** Writes bitmap to path; an existing file is kept unless overwrite. */
	public static void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, boolean overwrite) {
		File file = new File(path);
		if (bitmap == null || (file.exists() && !overwrite)) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Deletes the file at path; null does nothing. */
	public static void fileDelete(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
