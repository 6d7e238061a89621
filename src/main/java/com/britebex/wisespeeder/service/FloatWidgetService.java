/*
 * Runs a floating memory widget that snaps to the left or right screen edge, shows the used-memory
 * percentage and is visible only on the home screen. onCreate registers FloatWidgetReceiver and
 * starts two repeating alarms whose broadcasts drive it: one checks for the home screen and one
 * refreshes the memory figure. onDestroy cancels both alarms and unregisters the receiver. isAlive
 * and isClosedBySelf are static flags that other code can read.
 */
package com.britebex.wisespeeder.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.fensadex.devlib.base.BaseFloatService;
import com.fensadex.devlib.component.FloatView;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.common.MemoryInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.fensadex.utils.AlarmUtils;
import com.fensadex.utils.UIUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.FloatClearMemActivity;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.utils.MemoryUtil;

public class FloatWidgetService extends BaseFloatService {

	private static final String ACTION_CHECK_HOME = "com.britebex.wisespeeder.check.home";
	private static final String ACTION_UPDATE_MEMORY = "com.britebex.wisespeeder.update.memory";
	public static boolean isAlive = false;
	public static boolean isClosedBySelf = false;

	private FloatView floatView;
	public FloatWidgetReceiver floatReceiver = new FloatWidgetReceiver();
	private int leftX;
	private int rightX;
	private TextView memoryInfoText;
	@SuppressWarnings("unused")
	private MemoryInfo lastMemInfo = null;
	boolean isInProcessing = false;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(ACTION_CHECK_HOME);
		filter.addAction(ACTION_UPDATE_MEMORY);
		registerReceiver(floatReceiver, filter);
		AlarmUtils.startAlarm(this, AlarmManager.RTC, 999, 1200,
				ACTION_CHECK_HOME, true);
		AlarmUtils.startAlarm(this, AlarmManager.RTC, 999, 10000,
				ACTION_UPDATE_MEMORY, true);
	}

	@Override
	public int getViewResId() {
		return R.layout.view_float_window;
	}

	@Override
	public void initView(View cview) {

		floatView = (FloatView) cview.findViewById(R.id.ivFloat);
		memoryInfoText = floatView.getMemoryText();
		int centerX = UIUtils.getWidth() / 2;
		// measure(0,0) gives the view a measured width before layout. leftX and rightX are offsets
		// from the screen centre that put the view 5 dp from each edge. Example: a width of 1080,
		// a 100 px view and 5 dp = 10 px give leftX -480 and rightX 480.
		cview.measure(0, 0);
		leftX = 0 - centerX + floatView.getMeasuredWidth() / 2 + UIUtils.dipToPx(5);
		rightX = centerX - floatView.getMeasuredWidth() / 2 - UIUtils.dipToPx(5);
	}

	@Override
	public int getX() {
		// A stored 0 counts as no saved position, so the widget starts at the right edge.
		return GlobalInstance.floatWindowPosX == 0 ? rightX
				: GlobalInstance.floatWindowPosX;
	}

	@Override
	public int getY() {
		return GlobalInstance.floatWindowPosY;
	}

	@Override
	public void onPositionChanged(View v, int x, int y) {
		// A drop snaps to one side: x at or left of centre goes to leftX, anything right of it
		// goes to rightX. The snapped spot is saved to RTConfig and GlobalInstance so that getX
		// and getY return it next time.
		if (x <= 0) {
			x = leftX;
		} else if (x > 0) {
			x = rightX;
		}
		fv.moveTo(x, y);
		RTConfig.setFloatWindowPosX(this, x);
		RTConfig.setFloatWindowPosY(this, y);
		GlobalInstance.floatWindowPosX = x;
		GlobalInstance.floatWindowPosY = y;
	}

	@Override
	public void onFloatWindowClick() {
		final Intent intent = new Intent(this, FloatClearMemActivity.class);
		// Starting an activity from a service context needs NEW_TASK, and CLEAR_TASK makes the
		// activity open in a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onFloatWindowLongClick() {
		// A long press brings the app forward only when it is not already the top package.
		if (!ApkUtils.getTopPackage(this).equals(getPackageName())) {
			ApkUtils.openApp(this, getPackageName(), true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isAlive = true;
		isClosedBySelf = false;
		RTConfig.initConfig(this);
		this.setForeground(true);
		int start = super.onStartCommand(intent, flags, startId);
		// Off the home screen the widget starts hidden until a home-check broadcast shows it.
		if (!ApkUtils.isHome(this)) {
			view.setVisibility(View.GONE);
		}
		return start;
	}

	@Override
	public void onDestroy() {
		isAlive = false;
		unregisterReceiver(floatReceiver);
		AlarmUtils.cancelAlarm(this, 999, ACTION_CHECK_HOME);
		AlarmUtils.cancelAlarm(this, 999, ACTION_UPDATE_MEMORY);
		super.onDestroy();
		// restart unless the window was closed on purpose
		if (!isClosedBySelf) {
			startService(new Intent(this, FloatWidgetService.class));
		}
	}

	public class FloatWidgetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isAlive) {
				return;
			}
			if (intent == null || intent.getAction() == null) {
				return;
			}

			if (intent.getAction().equals(ACTION_CHECK_HOME)) {
				if (ApkUtils.isHome(context)) {
					FloatWidgetService.this.view.setVisibility(View.VISIBLE);
				} else {
					FloatWidgetService.this.view.setVisibility(View.GONE);
				}
			} else if (intent.getAction().equals(ACTION_UPDATE_MEMORY)) {
				MemoryInfo mInfo = MemoryUtil
						.getMemoryInfo(FloatWidgetService.this);
				if (mInfo != null) {
					// The float cast stops integer division from giving 0. For example, Used 1500
					// of Total 3000 gives 50, which is shown as "50%" and passed to the progress
					// image.
					int percent = (int) ((float) mInfo.Used / mInfo.Total * 100);
					memoryInfoText.setText(percent + "%");
					floatView.setProgressImage(percent);
				}
			}
		}
	}
}
