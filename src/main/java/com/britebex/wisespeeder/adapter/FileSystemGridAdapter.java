/*
 * Shows file categories in a grid, each cell with a name, an icon and a total size.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.FileType;
import com.britebex.wisespeeder.utils.FileUtils;

import java.util.List;

public class FileSystemGridAdapter extends BaseAdapter<FileType> {

	public FileSystemGridAdapter(Context context, List<FileType> list) {
		super(context, list);
	}

	public String getValueText(FileType t) {
		return "";
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewgroup) {
		View v = view;
		if (v == null) {
			v = inflater.inflate(R.layout.filesystem_grid_item, viewgroup,
					false);
		}
		// Text, icon and size are set on every bind, so a recycled cell always shows the current
		// category.
		final FileType fileType = list.get(pos);
		TextView textView = (TextView) v.findViewById(R.id.filesystem_item_text);
		ImageView imageView = (ImageView) v.findViewById(R.id.filesystem_item_image);
		TextView sizeText = (TextView) v.findViewById(R.id.filesystem_item__size_text);
		
		textView.setText(fileType.getName());
		imageView.setImageResource(fileType.getIconRes());
		// Only positive sizes go through FileUtils.formatFileSize; zero or a negative size prints
		// the fixed 0MB text.
		if(fileType.getSize() > 0){
			sizeText.setText(FileUtils.formatFileSize(fileType.getSize()));			
		}else{
			sizeText.setText("0MB");
		}
		return v;
	}
}
