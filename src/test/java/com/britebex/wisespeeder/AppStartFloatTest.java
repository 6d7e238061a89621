/*
 * Resets the static flags and saved settings that MainActivity reads, creates the activity once
 * under Robolectric, and checks that FloatWidgetService was the first service it started and that
 * a notification with id 100 was posted. The resets come first so state left by earlier tests in
 * the same JVM cannot change what create does.
 */
package com.britebex.wisespeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.service.FloatWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The app's first start shows the floating window and the main notification (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class AppStartFloatTest {

	@Test
	public void appStartShowsTheWindow() {
		FloatWidgetService.isAlive = false;
		// The static field is set by name through reflection.
		ReflectionHelpers.setStaticField(MainActivity.class, "oneTimeRun", false);
		RTConfig.setSaveAutoUpdate(Phone.app(), false);
		RTConfig.setShowFloatWindow(Phone.app(), true);
		RTConfig.setSaveBattery(Phone.app(), false);
		// Clearing the recorded starts makes getNextStartedService return the first service
		// started by this create.
		shadowOf(Phone.app()).clearStartedServices();
		Robolectric.buildActivity(MainActivity.class).create();
		Intent started = shadowOf(Phone.app()).getNextStartedService();
		assertEquals(FloatWidgetService.class.getName(), started.getComponent().getClassName());
		assertNotNull(shadowOf(Phone.app().getSystemService(NotificationManager.class)).getNotification(100));
	}
}
