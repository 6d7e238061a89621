/*
 * Builds the fixed list of file categories shown to the user and answers per-category questions
 * against the Android MediaStore. Each query maps a category to a content URI through
 * getUriByFileCategory and to a WHERE clause through buildSelectionByCategory, so size totals and
 * file listings filter a category the same way. getFileTypes creates entries without sizes, and
 * loadFileTypesSize then fills each size with one aggregate query. getFilesByFileCategory lists
 * the matching files sorted by title, naming each from its path and picking an icon by category.
 */
package com.britebex.wisespeeder.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fensadex.utils.common.FileSystemFileInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.Logging;
import com.britebex.wisespeeder.entity.FileType;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * File category and type data source helper. 
 *
 */
public class FileTypeUtil {

	/**
	 * Category drives the URI, the selection and the icon; Other catches files the other six don't
	 * match.
	 */
	public enum FileCategory{
		Audio,
		Video,
		Image,
		Txt,
		Zip,
		Apk,
		Other
	}
	
	/**
	 * Returns a new list of seven entries in display order audio, image, video, text, APK, zip,
	 * other, each pairing a drawable, a label string and a category; sizes are not set here.
	 */
	public static List<FileType> getFileTypes() {
		List<FileType> fileTypes = new ArrayList<FileType>();
		
		FileType audioFile = new FileType(R.drawable.file_type_audio, R.string.file_type_audio,FileCategory.Audio);
        fileTypes.add(audioFile);
        
        FileType imageFile = new FileType(R.drawable.file_type_img, R.string.file_type_img,FileCategory.Image);
        fileTypes.add(imageFile);
        
        FileType vedioFile = new FileType(R.drawable.file_type_vedio, R.string.file_type_vedio,FileCategory.Video);
        fileTypes.add(vedioFile);
        
        FileType txtFile = new FileType(R.drawable.file_type_txt, R.string.file_type_txt,FileCategory.Txt);
        fileTypes.add(txtFile);
        
        FileType apkFile = new FileType(R.drawable.file_type_apk, R.string.file_type_apk,FileCategory.Apk);
        fileTypes.add(apkFile);
        
        FileType zipFile = new FileType(R.drawable.file_type_zip, R.string.file_type_zip,FileCategory.Zip);
        fileTypes.add(zipFile);
        
        FileType otherFile = new FileType(R.drawable.file_type_other, R.string.file_type_other,FileCategory.Other);
        fileTypes.add(otherFile);		
		return fileTypes;
	}
	
	/**
	 * Runs one content query per entry, so the cost grows with the list; a null list or context
	 * leaves the entries untouched.
	 */
	public static void loadFileTypesSize(List<FileType> fileTypes,Context ctx) {
		if(fileTypes == null || ctx == null)
			return;

		for(FileType fileType : fileTypes) {
			fileType.setSize(getFileTypeSize(fileType.getFileCategory(), ctx));	
		}
		
	}
	
	private static long getFileTypeSize(FileCategory fc,Context ctx) {
		// The projection is an SQL aggregate, so the result is a single row holding the summed
		// byte size of every matching row.
		String[] columns = {"SUM(_size)"};
		long size = 0L;
		Cursor c ;
		Uri uri = getUriByFileCategory(fc);
		c = ctx.getContentResolver().query(uri,columns,buildSelectionByCategory(fc),null, null);
		// A null cursor or an empty result leaves the size at 0.
		if(c == null){
			Logging.e("FileTypeUtil", "fail to query uri:"+uri);
		} else if(c.moveToFirst()) {
			size = c.getLong(0);
			c.close();
		}
		return size;
	}

	/**
	 * Audio, video and image use their own media tables; every other category starts from the
	 * generic files table of the external volume, where the selection does the filtering.
	 */
	private static Uri getUriByFileCategory(FileCategory cat) {
		Uri uri = MediaStore.Files.getContentUri("external");
		switch (cat) {
		case Audio:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case Video:
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		case Image:
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		default:
			break;
		}
		return uri;
	}	

	private static String buildSelectionByCategory(FileCategory cat) {

		// A null selection for audio, video and image means every row of their own table counts.
		String selection = null;
		switch(cat) {
		case Txt:
	        selection = "(mime_type == 'text/plain')";
			break;
		case Zip:
	        selection = "(mime_type == 'application/zip')";
			break;
		case Apk:
			// APKs are matched by path suffix rather than by MIME type.
			selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'";
			break;
		case Other:
	        // Other keeps rows with no MIME type that are not APKs, are larger than 10240 bytes
	        // and have a title not starting with a dot, which leaves out hidden entries.
	        selection = MediaStore.Files.FileColumns.MIME_TYPE + " is null and " + 
	        			MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.apk' and " +
	        			MediaStore.Files.FileColumns.SIZE + " > 10240 and " +
	        			MediaStore.Files.FileColumns.TITLE + " NOT LIKE '.%'";

			break;
		default:
			break;
		}
		return selection;
		
	}
	
	public static List<FileSystemFileInfo> getFilesByFileCategory(FileCategory fc,Context ctx) {
		List<FileSystemFileInfo> fileInfos = new ArrayList<FileSystemFileInfo>();

		String[] columns = {MediaStore.MediaColumns.TITLE,MediaStore.MediaColumns.DATA,MediaStore.MediaColumns.SIZE};
		Cursor c ;
		
		// Sorting by title ascending gives the returned list its order.
		String sortOrder = MediaStore.MediaColumns.TITLE + " ASC";
		Uri uri = getUriByFileCategory(fc);

		c = ctx.getContentResolver().query(uri,columns,buildSelectionByCategory(fc),null, sortOrder);
		
		if(c == null){
			Logging.e("FileTypeUtil", "fail to query uri:"+uri);
		}else if(c.moveToFirst()) {
			do{
				String data = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
				String name = getFileName(data);//get name from data field instead of title
				// When the path yields no name, such as a path ending in a slash, the row's title
				// is used instead.
				if(name.equals("")) {
					name = c.getString(c.getColumnIndex(MediaStore.MediaColumns.TITLE));
				}
				FileSystemFileInfo fileInfo = new FileSystemFileInfo(name, data);
				fileInfo.icon = getIconResForFile(fc);
				fileInfos.add(fileInfo);
			} while(c.moveToNext());
		}
		// Closing here covers both the empty-result case and the full scan.
		if (c != null) {
			c.close();
		}
		return fileInfos;
	}
	
	private static int getIconResForFile(FileCategory fc) {
		// Other and any unlisted category fall back to the generic file icon.
		int ret = com.fensadex.utils.R.drawable.format_file;
		switch (fc) {
		case Audio:
			ret = com.fensadex.utils.R.drawable.format_music;
			break;
		case Video:
			ret = com.fensadex.utils.R.drawable.format_media;
			break;
		case Image:
			ret = com.fensadex.utils.R.drawable.format_picture;
			break;
		case Txt:
			ret = com.fensadex.utils.R.drawable.format_text;
			break;
		case Zip:
			ret = com.fensadex.utils.R.drawable.format_zip;
			break;
		case Apk:
			ret = com.fensadex.utils.R.drawable.format_apk;
			break;
		default:
			break;
		}			
		return ret;
	}
    /**
     * Returns the text after the last slash: "/sdcard/a.mp3" gives "a.mp3", while "/sdcard/dir/"
     * and a path with no slash both give the empty string.
     */
    private static String getFileName(String data) {
    	String name = "";
    	int index = data.lastIndexOf("/");
    	if(data.contains("/") && index < data.length() - 1) {
    		name = data.substring(index+1);
    	}
    	return name;
    }
}
