/*
 * Shows installed apps as checkable rows with icon, label and a running marker, for picking apps
 * to add to a whitelist. The selection lives in each DataappInfo's checked flag rather than in the
 * views, so recycled rows redraw from the data. A tap flips that flag, redraws the list and
 * signals the owning screen through the handler passed in at construction.
 */
package com.britebex.wisespeeder.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.tools.root.common.DataappInfo;
import com.britebex.wisespeeder.R;

import java.util.List;

public class AddWhiteListAdapter extends BaseAdapter<DataappInfo> {

	public AddWhiteListAdapter(Activity context, List<DataappInfo> collection,Handler mHandler) {
		super(context, collection);
		// Fetched once from the activity so each row bind can resolve the item's icon and label
		// from its info.
		packageManager = context.getPackageManager();
		this.mHandler = mHandler;
	}

	private PackageManager packageManager;
	private Handler mHandler;
	

	@Override
	public String getValueText(DataappInfo item) {
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_whitelist_item, parent, false);
		}
		final DataappInfo dataappInfo = list.get(position);

		ImageView appIcon = (ImageView) convertView.findViewById(R.id.whitelist_item_icon);
		TextView appName = (TextView) convertView.findViewById(R.id.whitelist_item_name);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.whitelist_item_checkbox);
		LinearLayout runningLayout = (LinearLayout) convertView.findViewById(R.id.whitelist_item_running_layout);
		
		appIcon.setBackgroundDrawable(packageManager.getApplicationIcon(dataappInfo.info));
		appName.setText(packageManager.getApplicationLabel(dataappInfo.info));
		checkBox.setChecked(dataappInfo.checked);
		// Both branches set visibility because a recycled row may still carry the previous item's
		// running state.
		if(dataappInfo.isRunning){
			runningLayout.setVisibility(View.VISIBLE);
		}else{
			runningLayout.setVisibility(View.GONE);
		}
				
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the stored flag; notifyDataSetChanged then rebinds the checkbox from it,
				// and the handler gets an empty message with what code 1 so the owner can react to
				// the change.
				dataappInfo.checked = !dataappInfo.checked;
				notifyDataSetChanged();
				mHandler.sendEmptyMessage(1);
			}
		});

		return convertView;
	}

}
