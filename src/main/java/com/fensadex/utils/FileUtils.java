package com.fensadex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件读写
 */
public class FileUtils {

	public static String readFileString(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public static void rewriteFile(File file, String text) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * 把 assets 里的文件复制到目录 destDir, newName 为空时用原名, 返回复制后的路径
	 */
	public static String copyAssetFile(Context context, String assetName, String destDir, String newName)
			throws IOException {
		File dest = new File(destDir, newName == null ? assetName : newName);
		dest.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(assetName);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return dest.getPath();
	}
}
