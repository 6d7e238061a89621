/*
 * Fills toolbox grid cells, using the layout returned by setLayout, with each Tools entry's image
 * and label. The label is drawn in the light_blue color for special tools and white otherwise, and
 * a root badge is shown only for tools that need root.
 */
package com.britebex.wisespeeder.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.WiseBaseAdapter;
import com.britebex.wisespeeder.entity.Tools;

import java.util.List;

public class MainAdapter extends WiseBaseAdapter<List<Tools>> {

	public MainAdapter(Activity activity, List<Tools> t) {
		super(activity, t);
		// Both colors are resolved once here. coralColor holds R.color.light_blue.
		coralColor=activity.getResources().getColor(R.color.light_blue);
		whiteColor=activity.getResources().getColor(R.color.white);
	}
	private int coralColor;
	private int whiteColor;
	@Override
	public int setLayout() {
		return R.layout.homt_toolbox_grid_item;
	}

	@Override
	public View getView(List<Tools> t, int position, View convertView,
			ViewGroup parent) {
		// The entry is taken from the list passed into this call, indexed by position.
		Tools tool = t.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.toolbox_item_image);
		ImageView imgRootIcon = (ImageView) convertView.findViewById(R.id.toolbox_root_icon);
		TextView lable = (TextView) convertView.findViewById(R.id.toolbox_item_text);

		img.setImageResource(tool.getImageItem());
		
		lable.setText(tool.getLableItem());
		// The color and the badge visibility are set in both branches, so a reused cell never
		// keeps the previous tool's styling.
		if(tool.isSpecial()){
			lable.setTextColor(coralColor);
		}else {
			lable.setTextColor(whiteColor);
		}
		if(tool.isNeedRoot()){
			imgRootIcon.setVisibility(View.VISIBLE);
		}else {
			imgRootIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
