/*
 * Stand-in for com.viewpagerindicator.CirclePageIndicator of the ViewPagerIndicator library, which
 * no registry serves as a jar (only as an apklib). A small working replacement: one dot per page of
 * the support-v4 ViewPager bound with setViewPager, the current page's dot filled. Only what this
 * project uses is here.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final int COLOR_FILL = 0xFFFFFFFF;
	private static final int COLOR_STROKE = 0x99FFFFFF;

	private ViewPager viewPager;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		fillPaint.setColor(COLOR_FILL);
		strokePaint.setColor(COLOR_STROKE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
	}

	/** Binds the pager: the dots follow its page count and current page. */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		if (pager != null) {
			pager.setOnPageChangeListener(this);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		float gap = radius * 3;
		float cy = getHeight() / 2f;
		// the row of dots is centred
		float x = getWidth() / 2f - (count - 1) * gap / 2;
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * gap, cy, radius, i == current ? fillPaint : strokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		invalidate();
	}
}
