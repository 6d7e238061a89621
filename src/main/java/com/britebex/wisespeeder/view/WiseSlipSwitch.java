/*
 * Draws a pill-shaped track with a round thumb, taking the colour and thumb side from isSwitchOn.
 * A touch that is released inside the bounds goes through performClick, which flips the state,
 * redraws, runs any ordinary click listener and then reports the new state to the
 * OnSwitchListener.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关：绿色轨道、滑块在右为开，灰色轨道、滑块在左为关。点一下切换并通知监听者；
 * updateSwitchState 只改显示，不通知。
 */
public class WiseSlipSwitch extends View {

	private static final int COLOR_ON = 0xFF43A047;
	private static final int COLOR_OFF = 0xFF9E9E9E;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnSwitchListener {
		public void onSwitched(View v, boolean isSwitchOn);
	}

	public WiseSlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public boolean getSwitchState() {
		return isSwitchOn;
	}

	/**
	 * Does not notify the listener, so a state set in code, such as when WiseCheckBoxPreference
	 * binds, is not reported back as a toggle.
	 */
	public void updateSwitchState(boolean switchOn) {
		isSwitchOn = switchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content: 56 x 28 dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize applies the 56×28 dp default unless the parent asks for an exact size or a
		// smaller limit. At density 2 the default is 112×56 px.
		setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A radius of half the height gives fully round ends. The thumb sits one radius from the
		// chosen end with radius 0.4h, so for h = 56 it is 22.4 px with a 5.6 px margin.
		float radius = h / 2;
		paint.setColor(isSwitchOn ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(COLOR_THUMB);
		float cx = isSwitchOn ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - h / 10, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returning false leaves the event unconsumed, and nothing toggles while the switch is
			// disabled.
			return false;
		}
		// 抬起时仍在开关上才算一次点击
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
				&& event.getY() >= 0 && event.getY() <= getHeight()) {
			performClick();
		}
		// Every event is consumed while enabled, so the view keeps receiving the gesture through
		// to ACTION_UP.
		return true;
	}

	@Override
	public boolean performClick() {
		// The state is flipped before any listener runs, so every listener sees the new value.
		isSwitchOn = !isSwitchOn;
		invalidate();
		// super.performClick runs an OnClickListener if one is set, and its result is what this
		// method returns.
		boolean handled = super.performClick();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(this, isSwitchOn);
		}
		return handled;
	}
}
