/*
 * Small UTF-8 file helpers, plus copying an asset out of the APK into a directory.
 */
package com.fensadex.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
			// The mkdirs result is ignored; a folder that cannot be created surfaces as an
			// IOException from the write.
			parent.mkdirs();
		}
		// Files.write truncates, so the file ends up holding exactly text.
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
		try {
			// REPLACE_EXISTING overwrites an earlier copy, and finally closes the asset stream
			// even when the copy fails.
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		return dest.getPath();
	}
}
