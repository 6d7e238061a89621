/*
 * Checks that the manifest's launcher entry for this package resolves to MainActivity, and that
 * the activity it names starts with the home screen's main views present.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.britebex.wisespeeder.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsFromTheManifestAndShowsTheHomeScreen() throws Exception {
		// The intent is limited to the app's own package so a launcher activity from another
		// package cannot be picked.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.home_center_view, R.id.home_center_big_btn, R.id.home_power_mode_switch,
				R.id.home_toolbox_slidingdrawer, R.id.home_toolbox_gridview, R.id.navgation_right_image,
				R.id.home_memory_btn, R.id.home_privacy_btn, R.id.home_download_cicleview, R.id.skins_gallery }) {
			// The view's resource entry name is the failure message, so a missing view is named in
			// the report.
			assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
		}
	}
}
