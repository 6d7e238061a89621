/*
 * Shows running processes as a grid of app icons on the floating memory-clearing screen. Tapping a
 * cell kills that process through ClearUtil and plays a shrink animation on the cell. When the
 * animation ends, the hosting FloatClearMemActivity is told to load its data again.
 */
package com.britebex.wisespeeder.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.fensadex.tools.root.common.MemProcessInfo;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.FloatClearMemActivity;
import com.britebex.wisespeeder.utils.ClearUtil;

import java.util.List;

public class FloatGridAdapter extends BaseAdapter<MemProcessInfo> {

	/**
	 * Takes an Activity, but the animation callback casts the context to FloatClearMemActivity, so
	 * only that activity can host this adapter.
	 */
	public FloatGridAdapter(Activity context, List<MemProcessInfo> list) {
		super(context, list);
		packageManager = context.getPackageManager();
		// Scales the cell from full size down to nothing over 300 ms; fillAfter holds the
		// collapsed state after the animation ends.
		scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				0.5f, 0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setFillAfter(true);
		// This one animation instance is shared by every cell, and its end callback always calls
		// startGetData with false.
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				((FloatClearMemActivity) FloatGridAdapter.this.context).startGetData(false);
			}
		});
	}

	private PackageManager packageManager;
	private int coralColor;
	private int dimGrayColor;
	private ScaleAnimation scaleAnimation;

	@Override
	public String getValueText(MemProcessInfo item) {

		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.float_clear_grid_item,
					parent, false);
		}
		final MemProcessInfo info = list.get(position);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.float_clear_item_image);
		TextView lableText = (TextView) convertView.findViewById(R.id.float_clear_item_text);
		ImageView closeImage = (ImageView) convertView.findViewById(R.id.float_clear_item_close);

		// With no application info, the icon and label are left as they were, which on a recycled
		// cell means the previous process's.
		if (info.appInfo != null) {
			imageView.setImageDrawable(packageManager.getApplicationIcon(info.appInfo));
			lableText.setText(packageManager.getApplicationLabel(info.appInfo));
		}
		closeImage.setVisibility(View.VISIBLE);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The kill is requested before the animation starts, so it has been issued by the
				// time the end callback asks for a reload.
				ClearUtil.killProcess(context, info);
				v.startAnimation(scaleAnimation);

			}
		});

		return convertView;
	}

}
