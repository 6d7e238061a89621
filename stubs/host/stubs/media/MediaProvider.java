/*
 * Stand-in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks.
 * Not part of the app or its manifest: the tests and the launcher register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media").
 *
 * Each query indexes the files under the SD card folder (Environment.getExternalStorageDirectory(),
 * folders themselves are not rows) into the SQLite table files(_id, _data, title, _size, mime_type,
 * media_type) and lets SQLite run the caller's projection (e.g. SUM(_size)), selection, arguments and
 * sort order. title is the name without its extension; the MIME type comes from the extension
 * (unknown: null); media_type is 1 image, 2 audio, 3 video, 0 other. URIs: external/images/media,
 * external/audio/media, external/video/media (rows of that media type) and external/file (all rows).
 * Read-only: insert, update and delete change nothing. A scan request (MediaStore.scanFile, as
 * when a camera intent carries a file URI) has nothing to do, since each query indexes anew; the
 * rows have no lasting ids, so it answers with the file's own URI.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class MediaProvider extends ContentProvider {

	private static final String[] MIME_TYPES = {
			"mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4", "amr", "audio/amr",
			"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
			"mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/x-msvideo", "mkv", "video/x-matroska",
			"txt", "text/plain", "zip", "application/zip", "apk", "application/vnd.android.package-archive"};

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER,"
				+ " mime_type TEXT, media_type INTEGER)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 2 || !path.get(0).equals("external")) {
			return null;
		}
		int mediaType = path.get(1).equals("images") ? 1 : path.get(1).equals("audio") ? 2
				: path.get(1).equals("video") ? 3 : path.get(1).equals("file") ? 0 : -1;
		if (mediaType < 0) {
			return null;
		}
		db.beginTransaction();
		try {
			db.delete("files", null, null);
			index(Environment.getExternalStorageDirectory());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		String[] args = selectionArgs;
		if (mediaType > 0) {
			selection = "media_type = ?" + (selection == null ? "" : " AND (" + selection + ")");
			int n = selectionArgs == null ? 0 : selectionArgs.length;
			args = new String[n + 1];
			args[0] = String.valueOf(mediaType);
			for (int i = 0; i < n; i++) {
				args[i + 1] = selectionArgs[i];
			}
		}
		Cursor c = db.query("files", projection, selection, args, null, null, sortOrder);
		c.getCount(); // reads the rows now, before the next query re-indexes
		return c;
	}

	private void index(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				index(f);
				continue;
			}
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			String mime = null;
			for (int i = 0; dot >= 0 && i < MIME_TYPES.length; i += 2) {
				if (MIME_TYPES[i].equalsIgnoreCase(name.substring(dot + 1))) {
					mime = MIME_TYPES[i + 1];
				}
			}
			ContentValues v = new ContentValues();
			v.put("_data", f.getAbsolutePath());
			v.put("title", dot > 0 ? name.substring(0, dot) : name);
			v.put("_size", f.length());
			v.put("mime_type", mime);
			v.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
					: mime.startsWith("video/") ? 3 : 0);
			db.insert("files", null, v);
		}
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
