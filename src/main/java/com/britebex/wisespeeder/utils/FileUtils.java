/*
 * Groups the app's file helpers: the WiseSpeeder folder on external storage, copying an asset to a
 * path, readable size strings, recursive size counting and deletion of a folder tree, and a stream
 * copy that closes both of its ends.
 */
package com.britebex.wisespeeder.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 应用的文件工具: SD卡目录, 大小换算, 文件夹统计
 */
public class FileUtils {
	/**
	 * Computed once when the class loads; it ends with a separator, so names can be appended to it
	 * directly.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "WiseSpeeder" + File.separator;

	/**
	 * 应用目录下名为 name 的文件, 不一定存在
	 */
	public static File getFileExistsByName(String name) {
		File dir = new File(ROOT_PATH);
		// Makes sure the parent folder exists; the file itself is not created.
		dir.mkdirs();
		return new File(dir, name);
	}

	public static void copyAssDataToSD(Context context, String asset, String dest) throws IOException {
		File file = new File(dest);
		com.fensadex.utils.FileUtils.copyAssetFile(context, asset, file.getParent(), file.getName());
	}

	/**
	 * 如 "512B", "1.50KB", "3.20MB", "1.05GB"
	 */
	public static String getFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Units step by 1024. For example, 1536 is not below 1024 but is below 1048576, so it
		// gives 1536/1024 = "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 一位小数的 MB 或 GB, 如 "3.2MB", "1.1GB"
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Anything below 1 GiB is shown in MB, even tiny sizes: 1000 bytes gives "0.0MB".
		if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * {总字节数, 文件数}
	 */
	public static long[] getFolderSize(File dir) {
		long[] result = new long[2];
		File[] files = dir.listFiles();
		// listFiles is null when dir is not a readable folder, and then the result is {0, 0}.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					long[] sub = getFolderSize(f);
					result[0] += sub[0];
					result[1] += sub[1];
				} else {
					result[0] += f.length();
					result[1]++;
				}
			}
		}
		return result;
	}

	public static boolean deleteFile(File file) {
		// Children are deleted first because File.delete removes a folder only when it is empty.
		// Failures on children are not reported.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 把 in 全部写入 out, 然后关闭两者
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Writes only n bytes, because the last read can fill less than the buffer.
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
