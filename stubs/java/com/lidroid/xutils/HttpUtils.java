/*
 * Stands in for xUtils 2's com.lidroid.xutils.HttpUtils (no registry serves xUtils). Only the
 * download the app uses: each call runs one HttpHandler on its own thread. The app never asks for
 * autoRename, so it is not supported.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callback);
		new Thread(handler, "HttpUtils-download").start();
		return handler;
	}
}
