/*
 * Binds HomeMenus entries into home_menu_item rows, setting each row's image resource and label
 * from the entry. getValueText returns an empty string for every item, so no item has a search
 * key.
 */
package com.britebex.wisespeeder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensadex.devlib.base.adapter.BaseAdapter;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.HomeMenus;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter<HomeMenus> {

	public HomeMenuAdapter(Context context, List<HomeMenus> list) {
		super(context, list);
	}

	@Override
	public String getValueText(HomeMenus t) {
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is recycled. No holder is kept, so both
		// findViewById lookups run on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_menu_item, parent,
					false);
		}

		HomeMenus item = list.get(position);

		ImageView img = (ImageView) convertView
				.findViewById(R.id.menu_item_image);

		TextView lable = (TextView) convertView
				.findViewById(R.id.menu_item_lable);
		// The image and label are set on every bind, which replaces whatever a recycled row showed
		// before.
		img.setImageResource(item.getImageItem());
		lable.setText(item.getLableItem());

		return convertView;
	}

}
