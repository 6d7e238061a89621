package com.britebex.wisespeeder.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontally scrolling strip holding one view per adapter item, like a Gallery without the
 * centring. The strip is rebuilt whenever the adapter reports a change; a tap on an item reports
 * its position.
 */
public class WiseGallery extends HorizontalScrollView {

	private LinearLayout strip;
	private BaseAdapter adapter;
	private IOnItemClickListener onItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillStrip();
		}
	};

	public interface IOnItemClickListener {
		public void onItemClick(int position);
	}

	public WiseGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		strip = new LinearLayout(getContext());
		strip.setOrientation(LinearLayout.HORIZONTAL);
		strip.setGravity(Gravity.CENTER_VERTICAL);
		addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		strip.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			fillStrip();
		}
	}

	public void setOnItemClickListener(IOnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Asks the adapter for every item, handing back the view shown at that place before so it
	 * can be reused, and drops views beyond the new count.
	 */
	private void fillStrip() {
		int count = adapter.getCount();
		int margin = (int) (5 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View old = i < strip.getChildCount() ? strip.getChildAt(i) : null;
			View item = adapter.getView(i, old, strip);
			if (item != old) {
				if (old != null) {
					strip.removeViewAt(i);
				}
				if (item.getParent() != null) {
					((ViewGroup) item.getParent()).removeView(item);
				}
				strip.addView(item, i);
			}
			// The adapter may give its item size as another kind of LayoutParams (a skin item sets
			// Gallery.LayoutParams): keep its width and height in the strip's kind.
			ViewGroup.LayoutParams p = item.getLayoutParams();
			LinearLayout.LayoutParams lp = p instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) p
					: new LinearLayout.LayoutParams(p);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			lp.gravity = Gravity.CENTER_VERTICAL;
			item.setLayoutParams(lp);
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
		}
		while (strip.getChildCount() > count) {
			strip.removeViewAt(strip.getChildCount() - 1);
		}
	}
}
