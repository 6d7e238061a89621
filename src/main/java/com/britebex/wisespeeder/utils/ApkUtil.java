/*
 * Finds APK files on shared storage through the MediaStore files table and reports each usable
 * archive to a callback; two more helpers read an installed app's label and icon, with fallbacks.
 * A scan signals start, then one report per existing file that parsed and is not status 4, then
 * finish. The finish call also runs when the query returns null, so a listener can close its
 * progress state in that case too.
 */
package com.britebex.wisespeeder.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.fensadex.root.pp4.R;
import com.fensadex.tools.root.common.DataappInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.britebex.wisespeeder.common.Logging;
import com.britebex.wisespeeder.utils.callback.ScanApkCallBack;

import java.io.File;

public class ApkUtil {

	public static void scanApkInSdcard(Context ctx, ScanApkCallBack callBack) {
		if (callBack != null) {
			callBack.sendStart();
		}
		String[] projection = {
				MediaStore.Files.FileColumns.TITLE,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.SIZE
		};
		Uri uri = MediaStore.Files.getContentUri("external");
		String selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'";
		// Only rows whose path ends in .apk match, and rows come back sorted by title, so reports
		// arrive in that order.
		Cursor c = ctx.getContentResolver().query(uri, projection, selection, null, MediaStore.Files.FileColumns.TITLE + " ASC");
		if (c == null) {
			Logging.e("ApkUtil", "fail to query uri:" + uri);
		} else {
			if (c.moveToFirst()) {
				PackageManager pm = ctx.getPackageManager();
				while (!c.isAfterLast()) {
					String fn = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					// MediaStore rows can outlive their files, so a path that no longer exists is
					// skipped without a report.
					File file = new File(fn);
					if (file.exists()) {
						DataappInfo newinfo = new DataappInfo();
						newinfo.localPath = fn;
						newinfo.info = ApkUtils.getAppInfoFromPackage(fn);
						// -1 only holds the place until getApkFileStatus sets the real status
						// below.
						newinfo.apkStatus = -1;
						newinfo.checked = false;
						try {
							// Looks up an installed copy of the same package. If it is not
							// installed, or info is null, the exception is swallowed and pInfo
							// keeps its default.
							newinfo.pInfo = pm.getPackageInfo(newinfo.info.packageName, 0);
						} catch (Exception e) {
						}

						newinfo.apkStatus = ApkUtils.getApkFileStatus(ctx, newinfo);
						// Archives that failed to parse (info null) are dropped, and with no
						// callback nothing is built for display.
						if (newinfo.info != null && callBack != null) {
							// status 4 marks a file that is not a valid apk
							if (newinfo.apkStatus != 4) {
								// Label and icon come from the archive file itself, not from any
								// installed copy.
								newinfo.appName = ApkUtils.getLabelFromPackageFile(ctx, newinfo.info, newinfo.localPath);
								newinfo.icon = ApkUtils.getIconFromPackageFile(ctx, newinfo.info, newinfo.localPath);
								callBack.sendScaning(newinfo);
							}
						}
					}
					c.moveToNext();
				}
			}
			c.close();
		}
		if (callBack != null) {
			callBack.sendFinish();
		}
	}


	/**
	 * 获得应用的名字
	 *
	 * @param ctx
	 * @param info
	 * @return
	 */
	public static String getAppName(Context ctx, ApplicationInfo info) {
		PackageManager pm = ctx.getPackageManager();
		String name = "";
		try {
			// Any failure, including a null info, falls back to the no_name string resource.
			name = pm.getApplicationLabel(info).toString();
		} catch (Exception e) {
			name = ctx.getResources().getString(R.string.no_name);
		}
		return name;
	}


	/**
	 * 获得应用的图标
	 *
	 * @param ctx
	 * @param info
	 * @return
	 */
	public static Drawable getAppIcon(Context ctx, ApplicationInfo info) {
		PackageManager pm = ctx.getPackageManager();
		Drawable icon = null;
		try {
			// On failure the platform default app icon is used instead, so callers normally get a
			// drawable.
			icon = pm.getApplicationIcon(info);
		} catch (Exception e) {
			icon = ctx.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}
		return icon;
	}

}
