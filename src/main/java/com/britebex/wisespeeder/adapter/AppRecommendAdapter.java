/*
 * Binds recommended app entries to list rows showing an icon, name, short description and an
 * optional badge. A Holder stored as the row's tag keeps the looked-up child views, so reused rows
 * skip findViewById. Icons are queued on the ImageLoader for every bind, and which badge appears
 * depends on mPageFlag.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.PluginItem;
import com.britebex.wisespeeder.utils.ImageLoader;

import java.util.List;

public class AppRecommendAdapter extends BaseAdapter<PluginItem> {
	
	private ImageLoader mImageLoader = null;
	/**
	 * Selects the badge rule in getView: 1 shows the hot badge for items whose ishots is 1, 2
	 * shows the new badge for items whose isbest is 1, and any other value falls back to the hot
	 * rule. It starts at 1.
	 */
	private int mPageFlag = 1;

	public AppRecommendAdapter(Context context, List<PluginItem> list) {
		super(context, list);
		mImageLoader = ImageLoader.getInstance(context);
	}

	public String getValueText(PluginItem t) {
		return null;
	}

	/**
	 * Caches one row's child views; built once per inflated row, attached with setTag and read
	 * back with getTag when the row is reused.
	 */
	private class Holder {
		ImageView appIcon; 
		ImageView appType; 
		TextView appName;
		TextView appIsInstall;
		TextView appState;
		TextView appDescrpTion;		
		LinearLayout progressLayout; 
		TextView downPercent; 
		ProgressBar downProgressBar; 
		LinearLayout rightPart;
		
	}

	public View getView(int pos, View view, ViewGroup viewgroup) {
		PluginItem appInfo = list.get(pos);
		Holder holder;
		if (view == null) {
			// Inflated without a parent, so the root layout params of the row layout are not
			// resolved against the list.
			view = LayoutInflater.from(context).inflate(R.layout.app_list_item_view, null);
			holder = new Holder();
			
			holder.appName = (TextView) view.findViewById(R.id.app_name);
			holder.appDescrpTion = (TextView) view.findViewById(R.id.app_decription);//简单描述
			holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
			holder.appType = (ImageView) view.findViewById(R.id.app_type_img);
			holder.appIsInstall = (TextView) view.findViewById(R.id.app_is_installed);
			holder.appState = (TextView) view.findViewById(R.id.app_state);
			holder.progressLayout = (LinearLayout)view.findViewById(R.id.progress_layout);			
			holder.downPercent = (TextView) view.findViewById(R.id.downPercent);
			holder.downProgressBar = (ProgressBar) view.findViewById(R.id.downProgress);
			holder.rightPart = (LinearLayout) view.findViewById(R.id.right_part);
			

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		// The icon is requested again on every bind, including reused rows, so the target view is
		// tied to the current item's icon address.
		mImageLoader.addTask(appInfo.getIcon(), holder.appIcon);
		if (mPageFlag == 1) {
			if (appInfo.getIshots() == 1) {
				holder.appType.setImageResource(R.drawable.ic_app_center_hot);
				holder.appType.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space so names line up; with
				// mPageFlag 1, an item whose ishots is 0 shows no badge but keeps its width.
				holder.appType.setVisibility(View.INVISIBLE);
			}
		} else if (mPageFlag == 2 ) {
			if (appInfo.getIsbest() == 1) {
				holder.appType.setImageResource(R.drawable.ic_app_center_new);
				holder.appType.setVisibility(View.VISIBLE);
			} else {
				holder.appType.setVisibility(View.INVISIBLE);
			}
		} else {
			if (appInfo.getIshots() == 1) {
				holder.appType.setImageResource(R.drawable.ic_app_center_hot);
				holder.appType.setVisibility(View.VISIBLE);
			}else {
				holder.appType.setVisibility(View.INVISIBLE);
			}
		}
		holder.appName.setText(appInfo.getName());
		holder.appDescrpTion.setText(appInfo.getAppsigdesc());//简单描述
	  
		return view;
	}

}
