/*
 * Exercises the floating memory window service and its memory-cleaning screen. setUp clears the
 * service's static flags and saved position, lists five running processes through Phone.run,
 * writes an exclude list naming the white-listed package and reports 512 of 2048 MB free to the
 * activity manager. startWindow builds the service, sends one start command and idles, then the
 * window view is read from the service's private field by reflection. Visibility and memory text
 * change only when a test fires the named alarms through Phone.fire, and touch synthesises whole
 * gestures on the window view.
 */
package com.britebex.wisespeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.FloatClearMemActivity;
import com.britebex.wisespeeder.activity.WhiteListActivity;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.service.FloatWidgetService;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.common.MemoryInfo;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.fensadex.tools.root.utils.MemoryUtils;
import com.fensadex.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
	/**
	 * The app's own package: it must stay out of the killable list and is the target a long press
	 * launches.
	 */
	private static final String OWN = "com.britebex.wisespeeder";

	@Before
	public void setUp() throws Exception {
		// These statics outlive a single test in the same JVM, so each test starts from hidden,
		// not-closed, position 0.
		FloatWidgetService.isAlive = false;
		FloatWidgetService.isClosedBySelf = false;
		GlobalInstance.floatWindowPosX = GlobalInstance.floatWindowPosY = 0;
		// top app, white-listed app, own process, two killable apps (pids 3004, 3005)
		Phone.run("com.example.top", "com.example.white", OWN, "com.example.a", "com.example.b");
		// Writing the file is not enough on its own; loadExcludeList reads it into
		// MemorySpecialList before the clean screen builds its list.
		Files.write(new File(Phone.app().getFilesDir(), "exclude_list").toPath(), "com.example.white\n".getBytes());
		MemorySpecialList.loadExcludeList(Phone.app());
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Shifting by 20 turns MB into bytes: 2048 MB total and 512 MB free means 1536 MB, or 75%,
		// in use.
		mi.totalMem = 2048L << 20;
		mi.availMem = 512L << 20;
		Phone.am().setMemoryInfo(mi);
	}

	private FloatWidgetService startWindow() {
		// startCommand(0, 1) passes flags 0 and start id 1; idling afterwards runs work the
		// service posted while starting.
		ServiceController<FloatWidgetService> c = Robolectric.buildService(FloatWidgetService.class).create().startCommand(0, 1);
		Phone.idle();
		return c.get();
	}

	private static View window(FloatWidgetService s) {
		return ReflectionHelpers.getField(s, "view");
	}

	/**
	 * xy holds x, y pairs: the first pair is the DOWN point, each middle pair becomes a MOVE at
	 * t+2, t+4 and so on, and the last pair is reused for UP at t+duration, so touch(w, 50, 100,
	 * 100) sends DOWN and UP at one point 50 apart; at least one pair is required.
	 */
	private static void touch(View v, long duration, float... xy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + duration, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	@Test
	public void windowShowsOnHomeWithMemoryFromTheAlarm() {
		// Whatever Phone.unrooted switches is put back through the returned Runnable in finally,
		// even when an assertion fails.
		Runnable restore = Phone.unrooted();
		try {
			Phone.top(Phone.LAUNCHER);
			FloatWidgetService s = startWindow();
			View w = window(s);
			assertEquals(View.VISIBLE, w.getVisibility());
			// The home check alarm must be registered with an interval of 1200.
			assertEquals(1200, Phone.alarm("com.britebex.wisespeeder.check.home").interval);
			Phone.top("com.example.top");
			// With another app on top the alarm hides the window; with the launcher back on top it
			// shows again.
			Phone.fire("com.britebex.wisespeeder.check.home");
			assertEquals(View.GONE, w.getVisibility());
			Phone.top(Phone.LAUNCHER);
			Phone.fire("com.britebex.wisespeeder.check.home");
			assertEquals(View.VISIBLE, w.getVisibility());
			// 1536 of 2048 MB used: 75%, yellow ring
			Phone.fire("com.britebex.wisespeeder.update.memory");
			assertEquals("75%", ((TextView) w.findViewById(R.id.float_memory_text)).getText().toString());
			ImageView ring = (ImageView) w.findViewById(R.id.window_float_progress);
			// The resource id the ring drawable was created from tells which colour was chosen.
			assertEquals(R.drawable.window_float_yellow_progress, shadowOf(ring.getDrawable()).getCreatedFromResId());
		} finally {
			restore.run();
		}
	}

	@Test
	public void dragSnapsToTheEdgeAndIsRestored() {
		Phone.top("com.example.top");
		View w = window(startWindow());
		// Half the icon's measured width, which must equal half of 52 dp.
		int half = w.findViewById(R.id.ivFloat).getMeasuredWidth() / 2;
		assertEquals(UIUtils.dipToPx(52) / 2, half);
		// x counts from the screen centre, so half the screen less half the icon less a 5 dp
		// margin rests the icon at the right edge; for a 480 px screen, a 52 px icon and a 5 px
		// margin that is 240 - 26 - 5 = 209.
		int right = UIUtils.getWidth() / 2 - half - UIUtils.dipToPx(5);
		assertEquals(right, ((WindowManager.LayoutParams) w.getLayoutParams()).x);
		// dragged 60 px to the left of the centre: snaps to the left edge, fully on screen
		touch(w, 300, 300, 400, 200, 420, 100, 450, -60, 450);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
		assertEquals(-right, p.x);
		// Zeroing the globals and reloading them with RTConfig.initConfig shows the snapped
		// position was stored, not only kept in memory.
		GlobalInstance.floatWindowPosX = GlobalInstance.floatWindowPosY = 0;
		RTConfig.initConfig(Phone.app());
		assertEquals(-right, GlobalInstance.floatWindowPosX);
		assertEquals(p.y, GlobalInstance.floatWindowPosY);
		// A non-zero y shows the vertical part of the drag was kept too.
		assertTrue(p.y != 0);
		// A new service must open the window at the stored x and y.
		View again = window(startWindow());
		assertEquals(-right, ((WindowManager.LayoutParams) again.getLayoutParams()).x);
		assertEquals(p.y, ((WindowManager.LayoutParams) again.getLayoutParams()).y);
	}

	@Test
	public void tapOpensTheCleanScreenLongPressTheApp() {
		Phone.top(Phone.LAUNCHER);
		View w = window(startWindow());
		// A 50 press at one point counts as a tap and must start the clean screen; the 1000 press
		// below at the same point must launch the app's main activity.
		touch(w, 50, 100, 100);
		Intent i = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(FloatClearMemActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		touch(w, 1000, 100, 100);
		i = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(OWN, i.getComponent().getPackageName());
		assertEquals(OWN + ".activity.MainActivity", i.getComponent().getClassName());
	}

	@Test
	public void cleanScreenKillsTappedAndAllKillable() throws Exception {
		Phone.top("com.example.top");
		// k marks the end of the kill log once it has settled, so later checks read only kills
		// written after this point.
		int k = Phone.settled("kill.log").length();
		ActivityController<FloatClearMemActivity> c = Robolectric.buildActivity(FloatClearMemActivity.class).setup();
		FloatClearMemActivity a = c.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.float_clear_vpager);
		// The pager's adapter is set asynchronously once the process scan ends.
		Phone.waitFor(() -> pager.getAdapter() != null);
		MemoryInfo m = MemoryUtils.getMemoryInfo();
		String used = ((TextView) a.findViewById(R.id.float_memory_text)).getText().toString();
		// The shown percentage must lie within 3 points of Used * 100 / Total read here.
		assertEquals(m.Used * 100 / m.Total, Integer.parseInt(used.replace("%", "")), 3);
		// The page indicator must be bound to this very pager.
		assertSame(pager, ReflectionHelpers.getField(a.findViewById(R.id.pager_indicator), "viewPager"));
		// An explicit 600 by 400 measure and layout make the pager create its first page.
		pager.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 600, 400);
		GridView grid = (GridView) pager.getChildAt(0);
		// only the two killable apps: not the top one, the white-listed one or this app
		assertEquals(2, grid.getAdapter().getCount());
		grid.layout(0, 0, 600, 400);
		// Tapping the first cell must both send com.example.a to the activity manager's background
		// kill and write a kill -9 of pid 3004.
		grid.getChildAt(0).performClick();
		assertEquals("com.example.a", Phone.am().getBackgroundPackage());
		assertTrue(Phone.log("kill.log").substring(k).contains("-9 3004\n"));
		// a is gone; the reload after the cell's animation shows b alone
		Phone.run("com.example.top", "com.example.white", OWN, "com.example.b");
		Phone.waitFor(() -> ((GridView) pager.getChildAt(0)).getAdapter().getCount() == 1);
		a.findViewById(R.id.float_add_whitelist_btn).performClick();
		assertEquals(WhiteListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		k = Phone.settled("kill.log").length();
		// Taps the clean-all control; the screen finishes when done.
		a.findViewById(R.id.float_clear_cicle).performClick();
		Phone.waitFor(a::isFinishing);
		String kills = Phone.log("kill.log").substring(k);
		assertTrue(kills, kills.contains("-9 3004\n"));
		// Pids 3001 to 3003 belong to the top app, the white-listed app and this app, which the
		// clean-all must spare.
		assertFalse(kills, kills.contains("-9 3001\n") || kills.contains("-9 3002\n") || kills.contains("-9 3003\n"));
	}
}
