package com.jaltalio.appcenter.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件读写: download and share paths, and objects kept as Java serialization.
 */
public class FileHelper {

	/** Path for a download called name in the download folder. */
	public static String getDownPath(Context context, String name) {
		return new File(IOUtils.getDownloadFolder(), name).getPath();
	}

	/** Path in the app's files folder for data handed to a share (e.g. the icon). */
	public static String getShareDatePath(Context context, String name) {
		return new File(context.getFilesDir(), name).getPath();
	}

	/** Serializes obj to dir/name; an existing file is kept unless overwrite. Returns success. */
	public static boolean writeObjectToFile(Context context, Object obj, File dir, String name, boolean overwrite) {
		File file = new File(dir, name);
		if (file.exists() && !overwrite) {
			return false;
		}
		dir.mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			file.delete();
			return false;
		}
	}

	/** The object serialized in dir/name, or null if the file is missing or unreadable. */
	public static Object readObjectFromFile(Context context, File dir, String name) {
		File file = new File(dir, name);
		if (!file.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
