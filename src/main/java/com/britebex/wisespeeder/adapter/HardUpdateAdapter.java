/*
 * Binds DataappInfo records into hardupdate_item rows, showing the icon, name, checkbox state, a
 * size-and-version line and a status label chosen from apkStatus. getView reuses a recycled row
 * and keeps its child views in a HardUpdateAdapterHolder tag, so findViewById runs once per row
 * view. getValueText supplies a lowercase search key made of the label and the package name.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.tools.root.common.DataappInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.holder.HardUpdateAdapterHolder;
import com.britebex.wisespeeder.utils.FileUtils;

import java.io.File;
import java.util.List;

public class HardUpdateAdapter extends BaseAdapter<DataappInfo> {

	public HardUpdateAdapter(Context context, List<DataappInfo> list) {
		super(context, list);
		// The color is resolved once here, so every bind can reuse it as the default status text
		// color before the switch turns it red for statuses 0 and 1.
		dimGray = context.getResources().getColor(R.color.dimgray);
	}

	private int dimGray;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.hardupdate_item, parent,
					false);
		// A null tag means the row was just inflated or never got a holder, and both cases build
		// and attach a new one here.
		HardUpdateAdapterHolder holder = (HardUpdateAdapterHolder) convertView
				.getTag();
		if (holder == null) {
			holder = new HardUpdateAdapterHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.path = (TextView) convertView.findViewById(R.id.item_path);
			holder.update = (TextView) convertView
					.findViewById(R.id.btn_update);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chk_select);
			convertView.setTag(holder);
		}

		DataappInfo item = list.get(position);

		if (item != null) {

			holder.icon.setBackgroundDrawable(item.icon);

			holder.name.setText(item.appName);

			holder.checkBox.setChecked(item.checked);
			
		if (item.info != null && item.pInfo != null) {

				// The size comes from the file at localPath and is formatted by
				// FileUtils.getFileSize, followed by the package's versionName.
				File file = new File(item.localPath);
				holder.path.setText("大小:"
						+ FileUtils.getFileSize(file.length()) + " 版本:"
						+ item.pInfo.versionName);
			}

			// This resets the color on every bind, because a recycled row may still be red from a
			// status 0 or 1 item.
			holder.update.setTextColor(dimGray);
			// Only status -1 hides the checkbox. Every other value shows it.
			if (item.apkStatus == -1) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			switch (item.apkStatus) {

			case 0:
			case 1:
				holder.update.setText(R.string.btn_update);
				holder.update.setTextColor(Color.RED);
				holder.update.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.update.setText("旧版");
				holder.update.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.update.setText(R.string.btn_update_install);
				holder.update.setVisibility(View.VISIBLE);
				break;
			case 4:
				// Status 4 shows the local path in place of the app name, then falls through to
				// the status 5 branch.
				holder.name.setText(item.localPath);
				holder.update.setVisibility(View.GONE);
				// falls through to the installed label
			case 5:
				holder.update.setText("已安装");
				holder.update.setVisibility(View.VISIBLE);
				break;
			// Any status not listed, including -1, blanks and hides the status label.
			default:
				holder.update.setText("");
				holder.update.setVisibility(View.GONE);
				break;
			}
		}
		return convertView;
	}

	@Override
	public String getValueText(DataappInfo item) {
		// The label and the package name are joined without a separator, so a label "Notes" with
		// package "org.example.notes" gives "notesorg.example.notes". item.info must be non-null
		// here.
		return pm.getApplicationLabel(item.info).toString().toLowerCase()
				+ item.info.packageName.toLowerCase();
	}

}
