/*
 * One shared instance holds a memory cache, three worker threads, a main-thread Handler and a weak
 * map from each view to the latest URL asked for it. addTask records that URL, answers at once
 * from memory if it can, and otherwise a worker reads the file cache or downloads, stores the
 * bitmap in memory and posts delivery to the main thread. cacheDir is set only by the first
 * getInstance, so getCacheFile and load depend on that call coming first.
 */
package com.britebex.wisespeeder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载. Looks in memory (ImageMemoryCache), then in the file cache, then downloads into
 * the file cache, on background threads. The listener runs on the UI thread with a null bitmap on
 * failure. A view given again with another URL (a recycled list row) only gets its latest URL.
 */
public class ImageLoader {

	public interface OnLoadCompleteListener {
		void OnComplete(View view, Bitmap bitmap, String url);
	}

	private static ImageLoader instance;
	private static File cacheDir;

	private final ImageMemoryCache memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys keep views that are gone from being held by this map. The map is synchronized
	 * because addTask and deliver can run on different threads.
	 */
	private final Map<View, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<View, String>());

	private ImageLoader(Context context) {
		memoryCache = new ImageMemoryCache(context);
		cacheDir = new File(context.getCacheDir(), "images");
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so that the singleton does not hold on to an
			// Activity.
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/** File cache entry of url (it may not exist yet); null before getInstance was called. */
	public static File getCacheFile(String url) {
		// The file name is the 32-character hex MD5 of the URL, so any URL maps to one flat file
		// name.
		return cacheDir == null ? null : new File(cacheDir, AndroidUtil.md5(url));
	}

	/** Loads url into view (a failure leaves the view as it is). */
	public void addTask(String url, ImageView view) {
		addTask(url, view, null);
	}

	public void addTask(String url, OnLoadCompleteListener listener) {
		addTask(url, null, listener);
	}

	public void addTask(final String url, final View view, final OnLoadCompleteListener listener) {
		if (view != null) {
			// The URL is recorded before the cache check, so a newer request for the same view
			// replaces an older one that is still pending.
			viewUrls.put(view, url);
		}
		final Bitmap cached = memoryCache.getBitmapFromCache(url);
		// A null URL is delivered at once with a null bitmap and never reaches a worker.
		if (cached != null || url == null) {
			// On the main thread the delivery happens synchronously inside this call; from any
			// other thread it is posted.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				deliver(url, view, listener, cached);
			} else {
				handler.post(new Runnable() {
					public void run() {
						deliver(url, view, listener, cached);
					}
				});
			}
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				// addBitmapToCache ignores a null bitmap, so failures are not remembered and the
				// next request tries again.
				memoryCache.addBitmapToCache(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						deliver(url, view, listener, bitmap);
					}
				});
			}
		});
	}

	private void deliver(String url, View view, OnLoadCompleteListener listener, Bitmap bitmap) {
		// Drops stale results. If a row view asked for "a" and then "b", the result for "a" finds
		// "b" in the map and is ignored.
		if (view != null && !equal(url, viewUrls.get(view))) {
			return;
		}
		if (listener != null) {
			listener.OnComplete(view, bitmap, url);
		} else if (view instanceof ImageView && bitmap != null) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}

	private Bitmap load(String url) {
		File file = getCacheFile(url);
		// An existing cache file is used without any network access.
		if (!file.isFile() && !download(url, file)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			// A file that does not decode is removed, so the next load downloads it again.
			file.delete();
		}
		return bitmap;
	}

	private boolean download(String url, File file) {
		// Each thread writes to its own temp name, and only a finished download is renamed into
		// place, so a reader never sees a partial file.
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = HttpUtil.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileUtils.copy(conn.getInputStream(), new FileOutputStream(tmp));
			return tmp.renameTo(file);
		} catch (IOException e) {
			return false;
		} finally {
			// After a successful rename the temp file no longer exists and this does nothing;
			// after a failure it removes the partial file.
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
