package com.britebex.wisespeeder.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.britebex.wisespeeder.common.Common;
import com.britebex.wisespeeder.utils.callback.HttpCallBack;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具: plain GET/POST with HttpURLConnection, the update check and file downloads.
 */
public class HttpUtil {

	/** Update check: POST {"versionCode":n,"package":name}, the reply body is the APK URL or empty. */
	public static final String URL_API_UPDATE = Common.URL + "api/m_update";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Asks whether a newer version of this app exists. Returns the APK URL, or "" when there is
	 * none or the request fails.
	 */
	public static String checkUpdate(Context context) throws Exception {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		JsonObject body = new JsonObject();
		body.addProperty("versionCode", info.versionCode);
		body.addProperty("package", context.getPackageName());
		String result = post(URL_API_UPDATE, body.toString());
		return result == null ? "" : result.trim();
	}

	/**
	 * POSTs a JSON body (GETs when json is null); returns the reply body, or null on a failure or a
	 * status other than 200.
	 */
	public static String post(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (json != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			return read(conn);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String get(String url) {
		return post(url, null);
	}

	/**
	 * Downloads url to filePath on a worker thread. cb gets sendStart, sendProgress(0..100) each
	 * time the percentage changes, then sendSuccess or sendError.
	 */
	public static void downLoad(final String url, final String filePath, final HttpCallBack cb) {
		new Thread() {
			@Override
			public void run() {
				cb.sendStart();
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					long total = conn.getContentLengthLong();
					File file = new File(filePath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long current = 0;
						int last = -1;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							int percent = total > 0 ? (int) (current * 100 / total) : 0;
							if (percent != last) {
								last = percent;
								cb.sendProgress(percent);
							}
						}
						if (total > 0 && current < total) {
							throw new IOException("incomplete " + current + "/" + total);
						}
					} finally {
						out.close();
						in.close();
					}
					cb.sendSuccess();
				} catch (IOException e) {
					cb.sendError();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileUtils.copy(conn.getInputStream(), bytes);
		return bytes.toString("UTF-8");
	}
}
