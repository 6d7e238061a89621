/*
 * Binds file and folder entries to list rows with name, size or item count, modification date and
 * icon. A FileSystemHolder stored in the row's tag caches the child views, and size and date are
 * read from the file on disk at bind time rather than from the entry. Names starting with a dot
 * are drawn in a lighter gray.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.utils.common.FileSystemFileInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.holder.FileSystemHolder;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.FileUtils;

import java.io.File;
import java.util.List;

public class FileSystemAdapter extends BaseAdapter<FileSystemFileInfo> {

	public FileSystemAdapter(Context context, List<FileSystemFileInfo> list) {
		super(context, list);
	}

	/**
	 * Lowercased so text comparisons against the name ignore case.
	 */
	public String getValueText(FileSystemFileInfo t) {
		return t.name.toLowerCase();
	}

	public View getView(int pos, View view, ViewGroup viewgroup) {
		View v = view;
		if (v == null) {
			v = inflater.inflate(R.layout.filesystem_item, viewgroup, false);
		}
		// The holder is taken from the tag rather than tied to inflation, so a passed-in view that
		// has no holder still gets one built once.
		FileSystemHolder holder = (FileSystemHolder) v.getTag();
		if (holder == null) {
			holder = new FileSystemHolder();
			holder.imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
			holder.tvFilename = (TextView) v.findViewById(R.id.tvFilename);
			holder.tvFileDate = (TextView) v.findViewById(R.id.tvFileDate);
			holder.tvFileSize = (TextView) v.findViewById(R.id.tvFileSize);
			v.setTag(holder);
		}
		FileSystemFileInfo fi = list.get(pos);
		if (fi != null) {
			File f = new File(fi.fullPath);
			holder.tvFilename.setText(fi.name);
			if (fi.isDirectory) {
				// dirNum picks the folder label: -1 leaves it blank, 0 shows the empty-folder
				// text, and a value such as 5 shows a count of 5 items.
				if (fi.dirNum == -1) {
					holder.tvFileSize.setText("");
				} else if (fi.dirNum == 0) {
					holder.tvFileSize.setText("空文件夹");
				} else {
					holder.tvFileSize.setText("共" + fi.dirNum + "项");
				}
			} else {
				// Size and date are read from disk and are blank when the file does not exist.
				if (f.exists()) {
					holder.tvFileSize.setText(FileUtils.getFileSize(f
							.length()));
				} else {
					holder.tvFileSize.setText("");
				}
			}
			// The date applies to folders and files alike and is blank when the path does not
			// exist.
			if (f.exists()) {
				holder.tvFileDate
						.setText(DateUtil.formatDate(f.lastModified()));
			} else {
				holder.tvFileDate.setText("");
			}

			// Each branch sets all three colours, so a recycled row never keeps the hidden-file
			// gray.
			if (fi.name.startsWith(".")) {
				int colorHidden = context.getResources().getColor(
						R.color.lightgray);
				holder.tvFilename.setTextColor(colorHidden);
				holder.tvFileDate.setTextColor(colorHidden);
				holder.tvFileSize.setTextColor(colorHidden);
			} else {
				int colorGeneral = context.getResources()
						.getColor(R.color.gray);
				holder.tvFilename.setTextColor(context.getResources().getColor(
						R.color.dimgray));
				holder.tvFileDate.setTextColor(colorGeneral);
				holder.tvFileSize.setTextColor(colorGeneral);
			}

			// Folders use the folder drawable; files use the resource id stored in the entry.
			holder.imgIcon
					.setBackgroundResource(fi.isDirectory ? R.drawable.format_folder
							: fi.icon);

		}
		return v;
	}
}
