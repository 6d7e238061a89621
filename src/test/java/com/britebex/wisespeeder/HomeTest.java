package com.britebex.wisespeeder;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.CompActivity;
import com.britebex.wisespeeder.activity.FirewallActivity;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.activity.RemainedFilesActivity;
import com.britebex.wisespeeder.activity.SysappMainActivity;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.database.Ormlite;
import com.britebex.wisespeeder.entity.HomeRecommend;
import com.britebex.wisespeeder.entity.Tools;
import com.britebex.wisespeeder.service.SaveBatteryService;
import com.britebex.wisespeeder.system.ClearProcessChain;
import com.britebex.wisespeeder.utils.ImageLoader;
import com.britebex.wisespeeder.view.BottomSildView;
import com.britebex.wisespeeder.view.WiseMemoryBigButton;
import com.fensadex.tools.root.GlobalInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs on a phone made here: one-tap clean, score, power saving, toolbox, menu, share. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Intent actions of the score and battery alarms: Phone.alarm finds a pending alarm by its
	 * action and Phone.fire delivers it, so these strings have to equal the actions on the app's
	 * alarms for those lookups to succeed.
	 */
	static final String SCORE = "com.britebex.wisespeeder.update.score", BATTERY = "com.britebex.wisespeeder.update.battry";

	/**
	 * Runs before every test so one test's cached singletons, clean steps and database helper do
	 * not carry into the next.
	 */
	@Before
	public void freshProcess() throws Exception {
		reset();
	}

	/** statics a new process would not have: the clean steps, the recommend list, the image loader, the database */
	static void reset() throws Exception {
		// The clean-step chain is released first; the three fields below are private statics, so
		// they are nulled by reflection, and set(null, null) ignores the receiver for a static
		// field.
		ClearProcessChain.release();
		// Each pair is a class and the name of one of its static fields; getDeclaredField throws
		// if a field is renamed, which makes every test fail at setup.
		for (Object[] f : new Object[][] { { HomeRecommend.class, "instance" }, { ImageLoader.class, "instance" },
				{ Ormlite.class, "helper" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * Reads a TextView's text as a String; a ClassCastException here means the id names a view
	 * that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** the score count that runs on opening has ended */
	static void counted(Activity a) throws Exception {
		// The count ends either with the optimize button shown or with the best-state text, so
		// either one means the opening score is final; waitFor fails after its time limit if
		// neither appears.
		Phone.waitFor(() -> shown(a, R.id.home_optimize_btn)
				|| text(a, R.id.home_optimize_best).equals(a.getString(R.string.home_state_best)));
	}

	static void memory(long totalMb, long availMb) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Sizes are given in megabytes and shifted left by 20 bits to get bytes; the shift is done
		// on long, so 4096 MB becomes 4294967296 without int overflow.
		mi.totalMem = totalMb << 20;
		mi.availMem = availMb << 20;
		Phone.am().setMemoryInfo(mi);
	}

	/**
	 * Pops the next intent the activity started, or null when none is left, so each call consumes
	 * one start.
	 */
	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** taps the center button and waits for the last step and the percent count */
	static void clean(MainActivity main) throws Exception {
		main.findViewById(R.id.home_center_big_btn).performClick();
		// The complete view becoming visible is taken as the end of the last clean step and of the
		// percent count.
		Phone.waitFor(() -> shown(main, R.id.home_clear_complete));
	}

	/**
	 * Builds a fresh row view for index i and returns its content text and its number, with an
	 * empty string when the number view is hidden, so rows with and without a count compare as
	 * two-element lists.
	 */
	static String[] row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		TextView num = (TextView) v.findViewById(R.id.clear_process_detail_item_num);
		return new String[] { ((TextView) v.findViewById(R.id.clear_process_detail_item_content)).getText().toString(),
				num.getVisibility() == View.VISIBLE ? num.getText().toString() : "" };
	}

	/**
	 * Root path: background apps are killed by pid, caches are dropped and deleted, and leftover
	 * folders lead to the cleanup screen.
	 */
	@Test
	public void oneTapCleanRootedKillsDropsCachesAndOpensLeftovers() throws Exception {
		// Phone.run hands out pids 3001, 3002 and 3003 in this order, so the top app
		// com.example.top is 3003, which the kill has to spare.
		Phone.run("com.example.a", "com.example.b", "com.example.top");
		Phone.top("com.example.top");
		File phone = Phone.PHONE;
		new File(phone, "kill.log").delete();
		new File(phone, "proc/sys/vm/drop_caches").delete();
		// Every app's cache folder is emptied with rm -rf so the only cache left is the file below
		// and the cleaned size is exactly its size.
		File[] apps = new File(phone, "data/data").listFiles();
		for (File app : apps == null ? new File[0] : apps) {
			new ProcessBuilder("rm", "-rf", new File(app, "cache").getPath()).start().waitFor();
		}
		File cache = new File(phone, "data/data/com.example.a/cache/c.bin");
		cache.getParentFile().mkdirs();
		// 20 << 20 bytes is 20971520, one 20 MB file, which the first result row shows as 20M.
		Files.write(cache.toPath(), new byte[20 << 20]);
		// Two data folders belong to packages that were never installed and one belongs to the
		// installed com.example.a, so the leftovers screen should list two entries.
		File sd = Environment.getExternalStorageDirectory();
		File left = new File(sd, "Android/data/com.gone.app");
		new File(left, "files").mkdirs();
		Files.write(new File(left, "files/a.txt").toPath(), "x".getBytes());
		File two = new File(sd, "Android/data/com.gone.two");
		two.mkdirs();
		new File(sd, "Android/data/com.example.a").mkdirs();

		MainActivity main = Home.start();
		// Notification id 100 is cleared before the count, so a null lookup after the clean shows
		// the clean did not post it again.
		GlobalInstance.showNotify = false;
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(100);
		counted(main);
		// 9.8 is the opening score for the memory reading the phone has when memory() was not
		// called.
		assertEquals("9.8", text(main, R.id.home_memory_text));
		assertEquals(main.getString(R.string.home_state_best), text(main, R.id.home_ad_title));
		clean(main);

		String kills = Phone.log("kill.log");
		// Pids 3001 and 3002 are killed with signal 9; 3003, the app on top, must not appear at
		// all.
		assertTrue(kills, kills.contains("-9 3001") && kills.contains("-9 3002"));
		assertFalse(kills, kills.contains("3003"));
		// Writing 3 to drop_caches is the Linux kernel's request to free the page cache together
		// with dentries and inodes.
		assertEquals("3", Phone.log("proc/sys/vm/drop_caches").trim());
		assertFalse(cache.exists());
		ListView list = (ListView) main.findViewById(R.id.clear_process_detail_listview);
		// There are three result rows, for cache, memory and leftovers; the memory row's wording
		// depends on whether freed memory was seen, so either text is accepted.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(Arrays.asList("已清除缓存垃圾", "20M"), Arrays.asList(row(list, 0)));
		assertTrue(Arrays.asList("释放内存空间", "未发现可优化内存").contains(row(list, 1)[0]));
		assertEquals(Arrays.asList("发现卸载残留文件", "去清理"), Arrays.asList(row(list, 2)));
		// score 9.8 -> 10: 2 percent faster; notifications are off, so the count leaves the main one alone
		assertEquals("2%", text(main, R.id.home_banner_count_text));
		assertEquals(2, RTConfig.getMomoryPercent(main));
		assertNull(shadowOf(nm).getNotification(100));

		// Tapping the leftovers row starts RemainedFilesActivity; Robolectric only records the
		// intent, so the screen is built from that intent next.
		list.getAdapter().getView(2, null, list).performClick();
		Intent remained = started(main);
		assertEquals(RemainedFilesActivity.class.getName(), remained.getComponent().getClassName());
		RemainedFilesActivity ra = Robolectric.buildActivity(RemainedFilesActivity.class, remained).setup().get();
		ListView lv = (ListView) ra.findViewById(R.id.lvRemained);
		// Lists com.gone.app and com.gone.two, but not the folder of the installed package.
		assertEquals(2, lv.getAdapter().getCount());
		// Deleting with nothing checked shows only a toast.
		ra.findViewById(R.id.remained_delete_btn).performClick();
		assertEquals(ra.getString(R.string.remained_none_select), ShadowToast.getTextOfLatestToast());
		// The list order is not fixed, so the row holding com.gone.app is found by its item before
		// it is checked.
		lv.setItemChecked(left.equals(lv.getAdapter().getItem(0)) ? 0 : 1, true);
		ra.findViewById(R.id.remained_delete_btn).performClick();
		// Only the checked folder is removed and dropped from the adapter; the other leftover and
		// the installed app's folder stay.
		assertFalse(left.exists());
		assertTrue(two.exists() && new File(sd, "Android/data/com.example.a").exists());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(two, lv.getAdapter().getItem(0));

		// Tapping the complete view returns the screen to its start: the big button leaves the
		// top, the toolbox shows and both result views hide.
		WiseMemoryBigButton big = (WiseMemoryBigButton) main.findViewById(R.id.home_center_view);
		main.findViewById(R.id.home_clear_complete).performClick();
		Phone.waitFor(() -> !big.isAtTop() && shown(main, R.id.home_tool_layout)
				&& !shown(main, R.id.home_clear_complete) && !shown(main, R.id.home_clear_detail_layout));
	}

	/**
	 * Unrooted path: the score reflects the memory reading, the clean kills only in the background
	 * and a later score alarm raises the score.
	 */
	@Test
	public void unrootedScoreWaitCleanBannerCleanAndScoreAlarm() throws Exception {
		// Points su at a missing program so root calls fail; the returned runnable restores the
		// property in finally, even when an assertion throws.
		Runnable rooted = Phone.unrooted();
		try {
			new File(Phone.PHONE, "kill.log").delete();
			Phone.run("com.example.a", "com.example.b");
			Phone.top("com.example.b");
			// 3072 of the 4096 MB are in use.
			memory(4096, 1024);
			MainActivity main = Home.start();
			counted(main);
			// 75% used without root: 10 - (75 - 50) / 10
			assertEquals("7.5", text(main, R.id.home_memory_text));
			assertEquals(main.getString(R.string.home_wait_clean), text(main, R.id.home_ad_title));
			// A score alarm is already pending after the screen opens.
			assertNotNull(Phone.alarm(SCORE));

			clean(main);
			// Without root, nothing reaches the kill log.
			assertEquals("", Phone.log("kill.log"));
			// no root: the background kill skips the app on top; caches stay, so the count is made up (5 to 150M)
			assertEquals("com.example.a", Phone.am().getBackgroundPackage());
			ListView list = (ListView) main.findViewById(R.id.clear_process_detail_listview);
			// The cache row still reports a number of megabytes; no freed memory is seen and no
			// leftovers exist, so the last row has no count and no click listener.
			assertEquals("已清除缓存垃圾", row(list, 0)[0]);
			assertTrue(row(list, 0)[1], row(list, 0)[1].matches("\\d+M"));
			assertEquals("未发现可优化内存", row(list, 1)[0]);
			assertEquals(Arrays.asList("未发现卸载残留垃圾", ""), Arrays.asList(row(list, 2)));
			assertFalse(list.getAdapter().getView(2, null, list).hasOnClickListeners());
			// No score was gained, so the banner and the saved percent both read 0.
			assertEquals("0%", text(main, R.id.home_banner_count_text));
			assertEquals(0, RTConfig.getMomoryPercent(main));
			main.findViewById(R.id.home_clear_complete).performClick();
			WiseMemoryBigButton big = (WiseMemoryBigButton) main.findViewById(R.id.home_center_view);
			Phone.waitFor(() -> !big.isAtTop());

			// Half the memory is now free: 10 - (50 - 50) / 10 = 10, so firing the score alarm
			// raises the score to the best, shows the best text and disables the clean button.
			memory(4096, 2048);
			Phone.fire(SCORE);
			Phone.waitFor(() -> text(main, R.id.home_memory_text).equals("10")
					&& text(main, R.id.home_optimize_best).equals(main.getString(R.string.home_state_best)));
			assertFalse(main.findViewById(R.id.home_center_big_btn).isEnabled());
		} finally {
			rooted.run();
		}
	}

	/** the drawer scrolls while the window is drawn: draws frames until it is open (or closed) */
	static void drawn(Activity a, boolean open) throws Exception {
		// Drawing into an 8x8 bitmap is enough to run the drawer's draw pass; only the scroll that
		// drawing advances matters, not the pixels.
		Canvas c = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Phone.waitFor(() -> {
			a.getWindow().getDecorView().draw(c);
			BottomSildView d = (BottomSildView) a.findViewById(R.id.home_toolbox_slidingdrawer);
			return open ? d.isOpened() : d.isClosed();
		});
	}

	/**
	 * True when any intent targets SaveBatteryService; null entries are skipped because
	 * getNextStoppedService gives null when nothing was stopped, and its result is wrapped in a
	 * list.
	 */
	static boolean service(java.util.List<Intent> intents) {
		for (Intent i : intents) {
			if (i != null && SaveBatteryService.class.getName().equals(i.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void powerSwitchStartsServiceAlarmAndSavedHours() throws Exception {
		MainActivity main = Home.start();
		// The saved hours are preset in RTConfig so the text shown after switching on can be
		// checked as 1.4.
		RTConfig.setBattryHours(main, 1.4f);
		View sw = main.findViewById(R.id.home_power_mode_switch);
		sw.performClick();
		Phone.idle();
		assertTrue(GlobalInstance.saveBattery);
		assertTrue(service(shadowOf(main.getApplication()).getAllStartedServices()));
		// The battery alarm repeats every 600000 ms, which is 10 minutes.
		assertEquals(600000, Phone.alarm(BATTERY).interval);
		assertTrue(shown(main, R.id.home_save_battery_text));
		assertEquals("已为您省电1.4小时", text(main, R.id.home_save_battery_text));
		// Firing the alarm rereads the hours, so changing them to 1.6 first shows that the text
		// follows the stored value.
		RTConfig.setBattryHours(main, 1.6f);
		Phone.fire(BATTERY);
		assertEquals("已为您省电1.6小时", text(main, R.id.home_save_battery_text));

		// Switching off clears the flag; forcing it back to true and rereading the config proves
		// the off state was saved and not only held in memory.
		sw.performClick();
		assertFalse(GlobalInstance.saveBattery);
		GlobalInstance.saveBattery = true;
		RTConfig.initConfig(main);
		assertFalse(GlobalInstance.saveBattery);
		// The service was stopped, the alarm cancelled and the saved-hours text hidden.
		assertTrue(service(Arrays.asList(shadowOf(main.getApplication()).getNextStoppedService())));
		assertNull(Phone.alarm(BATTERY));
		assertFalse(shown(main, R.id.home_save_battery_text));
	}

	/**
	 * Toolbox: ten tools with four of them marked for root, the drawer toggling and back key, the
	 * handle's last tool, the navigation buttons, share and each menu item.
	 */
	@Test
	public void toolboxDrawerButtonsShareAndMenu() throws Exception {
		MainActivity main = Home.start();
		GridView grid = (GridView) main.findViewById(R.id.home_toolbox_gridview);
		ListAdapter tools = grid.getAdapter();
		assertEquals(10, tools.getCount());
		for (int i = 0; i < 10; i++) {
			View cell = tools.getView(i, null, grid);
			// Only cells 1, 3, 6 and 9 show the root icon.
			assertEquals(i == 1 || i == 3 || i == 6 || i == 9, cell.findViewById(R.id.toolbox_root_icon).getVisibility() == View.VISIBLE);
			// Each tool's intent targets the class at the same index of the factory's intents
			// array.
			assertEquals(Tools.ToosDefaultFactory.intents[i].getName(),
					((Tools) tools.getItem(i)).getIntent().getComponent().getClassName());
		}
		View drawer = main.findViewById(R.id.toolbox_icon_btn);
		// Each tap toggles the drawer and drawn() waits for the scroll to finish; back first
		// closes an open drawer without starting anything.
		drawer.performClick();
		drawn(main, true);
		drawer.performClick();
		drawn(main, false);
		drawer.performClick();
		drawn(main, true);
		main.onBackPressed();
		drawn(main, false);
		assertNull(started(main));
		// With the drawer closed, back starts the home screen instead of finishing the activity,
		// so the activity stays alive.
		main.onBackPressed();
		assertTrue(started(main).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
		// a tool tapped in the open drawer starts and stays on the closed drawer's handle
		drawer.performClick();
		drawn(main, true);
		// Tool 0 is the firewall: tapping it starts FirewallActivity and closes the drawer.
		grid.performItemClick(tools.getView(0, null, grid), 0, 0);
		assertEquals(FirewallActivity.class.getName(), started(main).getComponent().getClassName());
		drawn(main, false);
		// The closed drawer's handle now carries that tool's label and starts the tool again when
		// tapped.
		assertTrue(shown(main, R.id.toolbox_btn));
		assertEquals(main.getString(R.string.toolbox_flow_wall), text(main, R.id.home_tool_box_lable));
		main.findViewById(R.id.toolbox_btn).performClick();
		assertEquals(FirewallActivity.class.getName(), started(main).getComponent().getClassName());

		main.findViewById(R.id.home_memory_btn).performClick();
		Intent comp = started(main);
		assertEquals(CompActivity.class.getName(), comp.getComponent().getClassName());
		// CompActivity is asked through the isQuitNeedAnim extra to animate when it quits.
		assertTrue(comp.getBooleanExtra("isQuitNeedAnim", false));
		main.findViewById(R.id.home_privacy_btn).performClick();
		assertEquals(SysappMainActivity.class.getName(), started(main).getComponent().getClassName());

		// Share wraps an ACTION_SEND intent carrying the share text in a chooser, so the inner
		// intent is read from EXTRA_INTENT.
		main.findViewById(R.id.share).performClick();
		Intent chooser = started(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));

		main.findViewById(R.id.navgation_right_image).performClick();
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.home_menu_list);
		// The menu has four items; item 1 shows the skins gallery and dismisses the popup.
		assertEquals(4, items.getAdapter().getCount());
		items.performItemClick(null, 1, 1);
		assertTrue(shown(main, R.id.skins_gallery));
		assertFalse(menu.isShowing());
		// Settings and about each need the menu opened again; only the simple class name is
		// compared, with everything up to the last dot stripped.
		for (int pos : new int[] { Home.MENU_SETTINGS, Home.MENU_ABOUT }) {
			main.findViewById(R.id.navgation_right_image).performClick();
			items.performItemClick(null, pos, pos);
			assertEquals(pos == 0 ? "SettingsActivity" : "AboutActivity", started(main).getComponent().getShortClassName()
					.replaceAll(".*\\.", ""));
		}
		// exit: the notification goes, the screen ends and the process exits with 10 (stopped here)
		main.findViewById(R.id.navgation_right_image).performClick();
		// System.exit is caught by a security manager whose checkExit throws with the status,
		// while checkPermission allows everything else, including putting the old manager back.
		SecurityManager sm = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			// Item 3 is exit; fail() throws an AssertionError, which the catch does not take, so
			// the test fails if no exit was attempted.
			items.performItemClick(null, 3, 3);
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 10", e.getMessage());
		} finally {
			// Restored in finally so later tests run without the blocking manager.
			System.setSecurityManager(sm);
		}
		// Before exiting, the activity was finished and notification 100 was removed.
		assertTrue(main.isFinishing());
		assertNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100));
	}
}
