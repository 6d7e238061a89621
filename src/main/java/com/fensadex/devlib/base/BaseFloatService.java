/*
 * Keeps one floating overlay view for the service's lifetime. The first start command inflates the
 * subclass layout, passes it to initView and adds it with FloatWindow's params; later start
 * commands reuse it, and onDestroy removes it. FloatWindow follows one touch from down to up,
 * moving the window once the finger passes the touch slop and choosing drag end, long press or tap
 * on release.
 */
package com.fensadex.devlib.base;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * 悬浮窗服务: 把 getViewResId() 的布局放进窗口, 坐标以屏幕中心为原点; 手指拖动窗口, 松开时报告
 * onPositionChanged, 轻点报告 onFloatWindowClick, 长按报告 onFloatWindowLongClick
 */
public abstract class BaseFloatService extends Service {

	protected View view;
	protected FloatWindow fv;
	private WindowManager wm;

	public abstract int getViewResId();

	public abstract void initView(View view);

	public abstract int getX();

	public abstract int getY();

	public abstract void onPositionChanged(View v, int x, int y);

	public abstract void onFloatWindowClick();

	public abstract void onFloatWindowLongClick();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// view doubles as the window-shown flag: sticky restarts and repeated startService calls
		// come here and must not add a second window.
		if (view == null) {
			view = LayoutInflater.from(this).inflate(getViewResId(), null);
			initView(view);
			fv = new FloatWindow();
			view.setOnTouchListener(fv);
			// wm is set in onCreate, which always runs before the first onStartCommand.
			wm.addView(view, fv.params);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (view != null) {
			wm.removeView(view);
			view = null;
		}
		super.onDestroy();
	}

	/**
	 * 窗口的位置与拖动
	 */
	public class FloatWindow implements View.OnTouchListener {
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		private float downX, downY;
		private int startX, startY;
		private long downTime;
		private boolean moved;

		FloatWindow() {
			params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			// Not focusable, so keys and input focus stay with the app underneath while touches on
			// the view still reach onTouch.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.CENTER;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// getX and getY run while the inner class is built, so any subclass state they read
			// must be ready before onStartCommand.
			params.x = getX();
			params.y = getY();
		}

		public void moveTo(int x, int y) {
			params.x = x;
			params.y = y;
			if (view != null) {
				wm.updateViewLayout(view, params);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				// The start position is kept so each move applies the total finger offset since
				// down, not summed deltas.
				startX = params.x;
				startY = params.y;
				downTime = event.getEventTime();
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - downX);
				int dy = (int) (event.getRawY() - downY);
				// Once moved is set the slop test is skipped, so the window keeps following even
				// near the start point; with a slop of 8, dx 10 starts the drag.
				if (moved || Math.abs(dx) > ViewConfiguration.get(BaseFloatService.this).getScaledTouchSlop()
						|| Math.abs(dy) > ViewConfiguration.get(BaseFloatService.this).getScaledTouchSlop()) {
					moved = true;
					moveTo(startX + dx, startY + dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (moved) {
					onPositionChanged(v, params.x, params.y);
				} else if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
					onFloatWindowLongClick();
				} else {
					onFloatWindowClick();
				}
				break;
			}
			// Returning true for every action keeps the MOVE and UP events of the gesture coming
			// to this listener.
			return true;
		}
	}
}
