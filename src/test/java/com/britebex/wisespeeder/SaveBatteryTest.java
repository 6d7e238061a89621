/*
 * Exercises the battery-saving service end to end. Starting it kills background processes, writes
 * the cache-drop file, credits saved hours, stops the floating window and sets a 30-minute clean
 * alarm and a one-minute notification alarm. Successive notification ticks show different texts,
 * and stopping the service brings back the main notification and the window. Alarms are fired
 * through the Phone helper, and fire() relays them into one ServiceController, so one service
 * instance sees every command.
 */
package com.britebex.wisespeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.service.FloatWidgetService;
import com.britebex.wisespeeder.service.SaveBatteryService;
import com.britebex.wisespeeder.utils.WiseNotificationUtils;
import com.fensadex.tools.root.GlobalInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveBatteryTest {
	private static final String SAVE = "com.fensadex.root.tools.save.battery";
	private static final String NOTIFY = "com.fensadex.root.tools.notification";

	@Before
	public void setUp() {
		// Static state is not reset between Robolectric tests, so the service's private running
		// flag and the window and notification switches are put back here before each test.
		ReflectionHelpers.setStaticField(SaveBatteryService.class, "running", false);
		FloatWidgetService.isAlive = false;
		FloatWidgetService.isClosedBySelf = false;
		GlobalInstance.showNotify = true;
		GlobalInstance.showFloatWindow = true;
		// Three running processes, one of them in front; the cleaning tests check which of the
		// others are killed or pushed back.
		Phone.run("com.example.top", "com.example.a", "com.example.b");
		Phone.top("com.example.top");
		// one removable system app
		Phone.install("com.example.sysnote", ApplicationInfo.FLAG_SYSTEM);
	}

	/** the alarm reaches SaveBatteryReceiver, which starts the service with the alarm's action */
	private void fire(ServiceController<SaveBatteryService> c, String action) {
		// Cleared first so the started service read next comes from this alarm and not from an
		// earlier start.
		shadowOf(Phone.app()).clearStartedServices();
		Phone.fire(action);
		Intent i = shadowOf(Phone.app()).getNextStartedService();
		assertEquals(action, i.getAction());
		// The relayed intent goes to the existing controller, so its alarms and counters carry
		// over; start id 2 follows the first start's id 1.
		c.withIntent(i).startCommand(0, 2);
	}

	private static String text(Notification n, int id) {
		// RemoteViews only render through apply(), here into a throwaway FrameLayout parent; the
		// TextView then holds the posted text.
		return ((TextView) n.contentView.apply(Phone.app(), new FrameLayout(Phone.app())).findViewById(id)).getText().toString();
	}

	private static Notification notification() {
		// 100 is the id of the main notification; this returns null while none is shown.
		return shadowOf(Phone.app().getSystemService(NotificationManager.class)).getNotification(100);
	}

	@Test
	public void firstStartCleansSchedulesAndHidesTheWindow() throws Exception {
		ServiceController<FloatWidgetService> window = Robolectric.buildService(FloatWidgetService.class).create().startCommand(0, 1);
		// Start value 1.5 hours; the start credits 0.2, giving the 1.7 checked below.
		RTConfig.setBattryHours(Phone.app(), 1.5f);
		// Length of the kill log now, so only lines this start writes are checked.
		int k = Phone.settled("kill.log").length();
		File drop = new File(Phone.PHONE, "proc/sys/vm/drop_caches");
		// Deleted so that a non-empty file later proves the service wrote it.
		drop.delete();
		Robolectric.buildService(SaveBatteryService.class).create().startCommand(0, 1);
		assertTrue(SaveBatteryService.isRunning());
		// The clean repeats every 30 * 60 * 1000 = 1,800,000 ms and the notification every 60,000
		// ms.
		assertEquals(30 * 60 * 1000, Phone.alarm(SAVE).interval);
		assertEquals(60 * 1000, Phone.alarm(NOTIFY).interval);
		assertEquals(1.7f, RTConfig.getBattryHours(Phone.app()), 0.001f);
		// Kills happen off the main thread, so the test polls for one expected kill line and then
		// checks the other.
		Phone.waitFor(() -> {
			try {
				return Phone.log("kill.log").substring(k).contains("-9 3003\n");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(Phone.log("kill.log").substring(k).contains("-9 3002\n"));
		// Two of the three pids are killed and the third is left running.
		assertFalse(Phone.log("kill.log").substring(k).contains("-9 3001\n"));
		Phone.waitFor(() -> drop.length() > 0);
		assertEquals("3", Phone.read(drop).trim());
		// Starting the save service stops the floating window service.
		assertEquals(FloatWidgetService.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
		shadowOf(Phone.app()).clearStartedServices();
		// the stopped window stays closed
		window.destroy();
		// Destroying the stopped window must not start it again.
		assertNull(shadowOf(Phone.app()).getNextStartedService());
	}

	@Test
	public void notificationAlternatesEveryMinute() {
		// 2 hours plus the 0.2 credited at start shows as 2.2.
		RTConfig.setBattryHours(Phone.app(), 2f);
		RTConfig.setMomoryPercent(Phone.app(), 42);
		ServiceController<SaveBatteryService> c = Robolectric.buildService(SaveBatteryService.class).create().startCommand(0, 1);
		fire(c, NOTIFY);
		Notification n = notification();
		// The first tick shows the saved hours, with the memory percent in the side text.
		assertEquals("已为您省电2.2小时", text(n, R.id.notify_detail));
		assertEquals("42", text(n, R.id.notify_ad_text));
		assertEquals("com.britebex.wisespeeder.activity.MainActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		fire(c, NOTIFY);
		// The second tick switches to the removable-apps count, and the hours move to the
		// intercept text.
		assertEquals("有1项可卸载系统应用", text(notification(), R.id.notify_detail));
		assertEquals("2.2", text(notification(), R.id.notify_intercept_text));
		// 通知栏显示 off: the alarm posts nothing, nor does the stop
		GlobalInstance.showNotify = false;
		WiseNotificationUtils.cancelMainNotification(Phone.app());
		fire(c, NOTIFY);
		assertNull(notification());
		c.destroy();
		assertNull(notification());
	}

	@Test
	public void saveAlarmCleansUnrootedAndStopClears() throws Exception {
		Runnable restore = Phone.unrooted();
		try {
			ServiceController<SaveBatteryService> c = Robolectric.buildService(SaveBatteryService.class).create().startCommand(0, 1);
			// Kill-log offset: without root the clean must add nothing to it.
			int k = Phone.settled("kill.log").length();
			// The first start's clean pushes back com.example.b; the test waits until the helper
			// reports it.
			Phone.waitFor(() -> "com.example.b".equals(Phone.am().getBackgroundPackage()));
			// Zeroed so the next clean's 0.2-hour credit can be read directly.
			RTConfig.setBattryHours(Phone.app(), 0f);
			// com.example.b no longer runs, so the next clean can only push back com.example.a.
			Phone.run("com.example.top", "com.example.a");
			fire(c, SAVE);
			Phone.waitFor(() -> "com.example.a".equals(Phone.am().getBackgroundPackage()));
			// 0 + 0.2 hours for one clean.
			assertEquals(0.2f, RTConfig.getBattryHours(Phone.app()), 0.001f);
			assertEquals(k, Phone.log("kill.log").length());
			fire(c, NOTIFY);
			c.destroy();
			// the main notification and the floating window are back
			assertEquals("有1项可卸载系统应用", text(notification(), R.id.notify_detail));
			assertEquals(FloatWidgetService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
			// Stopping clears the running flag and cancels both alarms.
			assertFalse(SaveBatteryService.isRunning());
			assertNull(Phone.alarm(SAVE));
			assertNull(Phone.alarm(NOTIFY));
		} finally {
			restore.run();
		}
	}

	@Test
	public void mainNotificationCountsAndOpens() {
		RTConfig.setBattryHours(Phone.app(), 3f);
		RTConfig.setMomoryPercent(Phone.app(), 61);
		WiseNotificationUtils.showMainNotification(Phone.app());
		Notification n = notification();
		assertEquals("有1项可卸载系统应用", text(n, R.id.notify_detail));
		assertEquals("3", text(n, R.id.notify_intercept_text));
		assertEquals("61", text(n, R.id.notify_ad_text));
		// FLAG_NO_CLEAR keeps the notification from being cleared along with others.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals("com.britebex.wisespeeder.activity.MainActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The detail text has its own click intent, which opens the system-app uninstall screen
		// instead of the main screen.
		n.contentView.apply(Phone.app(), new FrameLayout(Phone.app())).findViewById(R.id.notify_detail).performClick();
		assertEquals("com.britebex.wisespeeder.activity.SysappMainActivity", shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
		WiseNotificationUtils.cancelMainNotification(Phone.app());
		assertNull(notification());
	}
}
