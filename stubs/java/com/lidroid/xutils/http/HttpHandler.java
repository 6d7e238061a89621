/*
 * Stands in for xUtils 2's com.lidroid.xutils.http.HttpHandler (no registry serves xUtils): one
 * file download with java.net.HttpURLConnection on its own thread. With autoResume and a partial
 * file on disk it asks for the rest (Range: bytes=N-) and appends. The callback runs on the main
 * thread; cancel() stops the download and no callback follows it. The file keeps its given name.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpUtils runs this as a plain Runnable, starting one new Thread per download; in xUtils 2 the
 * handler is an asynchronous task that HttpUtils runs on its own thread pool.
 */
public class HttpHandler<T> implements Runnable {

	private static final long LOADING_RATE = 300;// ms between two onLoading calls

	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<File> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		this.url = url;
		this.target = new File(target);
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		HttpURLConnection c = connection;
		if (mayInterruptIfRunning && c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		try {
			File file = download();
			final ResponseInfo<File> info = new ResponseInfo<File>(file);
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (final HttpException e) {
			post(new Runnable() {
				public void run() {
					callBack.onFailure(e, e.getMessage());
				}
			});
		} catch (final Exception e) {
			post(new Runnable() {
				public void run() {
					callBack.onFailure(new HttpException(0, e.toString()), e.toString());
				}
			});
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private File download() throws Exception {
		long start = autoResume && target.isFile() ? target.length() : 0;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		connection = c;
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		if (start > 0) {
			c.setRequestProperty("Range", "bytes=" + start + "-");
		}
		int code = c.getResponseCode();
		if (code == 416 && start > 0) {
			// the partial file already holds everything the server has
			return target;
		}
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			throw new HttpException(code, c.getResponseMessage());
		}
		boolean append = code == HttpURLConnection.HTTP_PARTIAL;
		long current = append ? start : 0;
		long length = c.getContentLengthLong();
		long total = length < 0 ? -1 : current + length;
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = c.getInputStream();
		OutputStream out = new FileOutputStream(target, append);
		try {
			byte[] buf = new byte[8192];
			long last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (cancelled) {
					throw new InterruptedException("cancelled");
				}
				out.write(buf, 0, n);
				current += n;
				long now = SystemClock.uptimeMillis();
				if (now - last >= LOADING_RATE || current == total) {
					last = now;
					loading(total, current);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		if (total >= 0 && current < total) {
			throw new HttpException(0, "incomplete: " + current + "/" + total);
		}
		return target;
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}
