/*
 * Reports the external storage volume's total size and the space this app can still use, both in
 * bytes.
 */
package com.britebex.wisespeeder.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD卡空间 (字节)
 */
public class StorageUtil {

	public static long getTotalExternalMemorySize() {
		return getExternalDir().getTotalSpace();
	}

	public static long getAvailableExternalMemorySize() {
		return getExternalDir().getUsableSpace();
	}

	private static File getExternalDir() {
		return Environment.getExternalStorageDirectory();
	}
}
