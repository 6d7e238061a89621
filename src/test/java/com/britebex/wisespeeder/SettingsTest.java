/*
 * Drives the settings screen opened from the home menu. Each preference switch is clicked, and its
 * effect on the notification, the floating window service and the save-battery service is checked.
 * The screen is then reopened to read back the stored values. Rows are found in the preference
 * ListView by a tag equal to the preference key, and the seek bar row exists only while battery
 * saving is on.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.SettingsActivity;
import com.britebex.wisespeeder.service.FloatWidgetService;
import com.britebex.wisespeeder.service.SaveBatteryService;
import com.britebex.wisespeeder.view.WiseSlipSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Shadow of the application, used to read started and stopped service intents in the order
	 * they happened.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/** the row view of the preference key (a preference row keeps its view) */
	private static View row(Activity a, int key) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built by getView with no convertView and searched for a view tagged with
			// the key's string; the first match wins, and null means no row carries that key.
			View v = list.getAdapter().getView(i, null, list).findViewWithTag(a.getString(key));
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static WiseSlipSwitch sw(Activity a, int key) {
		return (WiseSlipSwitch) row(a, key);
	}

	private static SeekBar slider(Activity a) {
		return (SeekBar) row(a, R.string.id_seekbar_preference);
	}

	private static boolean notificationShown() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 100 is the id of the main notification.
		return shadowOf(nm).getNotification(100) != null;
	}

	private Intent nextService() {
		return app.getNextStartedService();
	}

	@Test
	public void eachSwitchWorksAndIsKeptOverARestart() throws Exception {
		Activity s = Home.open(Home.start(), Home.MENU_SETTINGS, SettingsActivity.class);
		assertTrue(notificationShown());
		assertTrue(sw(s, R.string.id_auto_update).getSwitchState());
		assertNull("slider only while saving", slider(s));
		// Drains the started-service queue so each later nextService() sees only starts caused by
		// the clicks below.
		while (nextService() != null) {
		}

		sw(s, R.string.id_auto_update).performClick();
		sw(s, R.string.id_preference_notify).performClick();
		assertFalse(notificationShown());
		sw(s, R.string.id_preference_notify).performClick();
		assertTrue(notificationShown());
		// The third click leaves the notification off, which the reopened screen must show.
		sw(s, R.string.id_preference_notify).performClick();
		sw(s, R.string.id_show_float_window).performClick();
		// Turning the window off marks it as closed by the user and stops its service.
		assertTrue(FloatWidgetService.isClosedBySelf);
		assertEquals(FloatWidgetService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		sw(s, R.string.id_save_battery).performClick();
		// Turning saving on starts the save service.
		assertEquals(SaveBatteryService.class.getName(), nextService().getComponent().getClassName());
		// Idles the main looper so the seek bar row is added before the lookup.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		SeekBar bar = slider(s);
		assertNotNull(bar);
		bar.setProgress(55);
		// The listener is called directly with fromUser true, as a user drag would report the
		// change.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 55, true);
		s.finish();

		// a new process: defaults again, then the app's start loads what was saved
		Activity again = Home.open(Home.start(), Home.MENU_SETTINGS, SettingsActivity.class);
		assertFalse(sw(again, R.string.id_auto_update).getSwitchState());
		assertFalse(sw(again, R.string.id_preference_notify).getSwitchState());
		assertFalse(sw(again, R.string.id_show_float_window).getSwitchState());
		assertTrue(sw(again, R.string.id_save_battery).getSwitchState());
		assertEquals(55, slider(again).getProgress());
		TextView summary = (TextView) ((View) slider(again).getParent()).findViewById(R.id.pref_summary);
		assertEquals("55%", summary.getText().toString());
		// The notification switch was stored as off, so reopening posts none.
		assertFalse(notificationShown());
	}

	@Test
	public void floatWindowIsShownOnlyWhileNotSaving() throws Exception {
		Activity s = Home.open(Home.start(), Home.MENU_SETTINGS, SettingsActivity.class);
		sw(s, R.string.id_show_float_window).performClick();
		sw(s, R.string.id_save_battery).performClick();
		// Drains both the started and the stopped queue of the effects of the two clicks above.
		while (nextService() != null || app.getNextStoppedService() != null) {
		}
		// on while saving: only stored
		sw(s, R.string.id_show_float_window).performClick();
		// While saving is on, turning the window on only stores the choice and starts no service.
		assertNull(nextService());
		sw(s, R.string.id_save_battery).performClick();
		// Turning saving off removes the slider row and stops the save service.
		assertNull(slider(s));
		assertEquals(SaveBatteryService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		// Off and then on again with saving off, which must start the window service.
		sw(s, R.string.id_show_float_window).performClick();
		sw(s, R.string.id_show_float_window).performClick();
		assertEquals(FloatWidgetService.class.getName(), nextService().getComponent().getClassName());
	}
}
