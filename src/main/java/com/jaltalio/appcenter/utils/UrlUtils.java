package com.jaltalio.appcenter.utils;

/**
 * URL工具
 */
public class UrlUtils {

	/** Last path segment of url, without query or fragment: "http://h/a/b.apk?x=1" gives "b.apk". */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		int end = url.length();
		int q = url.indexOf('?');
		if (q >= 0) {
			end = q;
		}
		int h = url.indexOf('#');
		if (h >= 0 && h < end) {
			end = h;
		}
		String path = url.substring(0, end);
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
