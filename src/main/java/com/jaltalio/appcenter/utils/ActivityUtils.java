package com.jaltalio.appcenter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.britebex.wisespeeder.api.MobileApi;
import com.britebex.wisespeeder.common.Common;
import com.britebex.wisespeeder.utils.AndroidUtil;
import com.britebex.wisespeeder.utils.HttpUtil;
import com.britebex.wisespeeder.utils.ImageLoader;
import com.fensadex.utils.FileUtils;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jaltalio.appcenter.item.Constants;
import com.britebex.wisespeeder.entity.PluginItem;

import java.io.File;
import java.util.List;

/**
 * 应用中心工具: sizes, network, files, APKs and the app-center requests.
 */
public class ActivityUtils {

	public static int px2dip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** One page (from 1) of tab (0 recommend, 1 hot, 2 new); null when the request fails. */
	public static List<PluginItem> getApiAppCenterInfos(int tab, int page, int pageSize) {
		return MobileApi.parseList(HttpUtil.get(Common.URL_API_APP_RECOMMEND + "?tab=" + tab + "&page=" + page + "&pagesize=" + pageSize),
				new TypeToken<List<PluginItem>>() {}.getType());
	}

	/** Praises app id; returns the reply's status (1 = done), 0 when the request fails. */
	public static int getApiAppCenterPraise(int id) {
		String reply = HttpUtil.get(Constants.URL_APP_PRAISE + "?id=" + id);
		try {
			return JsonParser.parseString(reply).getAsJsonObject().get("status").getAsInt();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Shares name and url through the system chooser. */
	public static void sharePage(Context context, String name, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		intent.putExtra(Intent.EXTRA_TEXT, name + " " + url);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}

	/** Copies an asset to dest; an existing dest is kept unless overwrite. Returns success. */
	public static boolean CopyFileFromAssets(Context context, String assetPath, String dest, boolean overwrite) {
		File file = new File(dest);
		if (file.exists() && !overwrite) {
			return true;
		}
		try {
			FileUtils.copyAssetFile(context, assetPath, file.getParent(), file.getName());
			return true;
		} catch (Exception e) {
			file.delete();
			return false;
		}
	}

	/** Opens the system installer for the APK at path. */
	public static void installFile(Context context, String path) {
		AndroidUtil.installFile(context, path);
	}

	/** Package information read from the APK file at path, null if unreadable. */
	public static PackageInfo getApkInfo(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0);
	}

	/** The ImageLoader's cached bitmap of url (no network), null if not cached. */
	public static Bitmap getUrlBitmap(String url) {
		String path = getUrlBitmapPath(url);
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** Path of the ImageLoader's cache file of url (it may not exist), null if unknown. */
	public static String getUrlBitmapPath(String url) {
		File file = url == null ? null : ImageLoader.getCacheFile(url);
		return file == null ? null : file.getPath();
	}

	public static Bitmap getScaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
