/*
 * Checks the white list screen and the screen that adds to it against fixed installed packages and
 * running processes set in setUp, with notes and gone saved on MemorySpecialList's exclude list
 * before each test. Persistence is checked by calling loadExcludeList again, which the tests treat
 * as a restart, and then asking inExcludeList, where -1 means absent. Rows are read through the
 * list adapter's getView and clicked directly. The main looper is idled where a click's effect is
 * posted rather than immediate.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.AddWhiteListActivity;
import com.britebex.wisespeeder.activity.WhiteListActivity;
import com.fensadex.tools.root.common.DataappInfo;
import com.fensadex.tools.root.utils.MemorySpecialList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.britebex.wisespeeder.ProcessExplorerTest.install;
import static com.britebex.wisespeeder.ProcessExplorerTest.proc;
import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * White list screens. Installed: chat and mail (running), idle, notes (running, on the user's white
 * list) and systemui (running, locked); the list also names gone, which is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		for (String p : new String[] { "com.example.chat", "com.example.mail", "com.example.idle",
				"com.example.notes", "com.android.systemui" }) {
			install(p);
		}
		// idle is installed but has no process, so the add screen must not put it among the
		// running entries.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
				proc("com.example.chat", 101), proc("com.example.mail", 501), proc("com.example.notes", 301),
				proc("com.android.systemui", 401)));
		// The exclude list is loaded before adding to it and saved after, so both the activities
		// and a later reload see notes and gone.
		MemorySpecialList.loadExcludeList(ctx);
		MemorySpecialList.addExclude("com.example.notes");
		MemorySpecialList.addExclude("com.example.gone");
		MemorySpecialList.saveExclude();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsInstalledUserEntriesAndRemovesForGood() {
		Activity act = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.lvWhitelist);
		// gone is not installed; locked systemui and the app itself are never offered
		assertEquals(1, lv.getAdapter().getCount());
		// The loading text hides once the list has entries; after the last removal it shows again
		// with the empty-list message.
		assertEquals(View.GONE, act.findViewById(R.id.loading_text).getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("notes", text(row, R.id.whitelist_item_name));

		row.findViewById(R.id.whitelist_item_remove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getCount());
		assertEquals("暂无白名单应用", text(act.findViewById(android.R.id.content), R.id.loading_text));
		MemorySpecialList.loadExcludeList(ctx); // restart
		// Removal drops only the clicked entry: gone, hidden because it is not installed, stays on
		// the saved list.
		assertEquals(-1, MemorySpecialList.inExcludeList("com.example.notes"));
		assertNotEquals(-1, MemorySpecialList.inExcludeList("com.example.gone"));

		act.findViewById(R.id.add_whitelist_btn).performClick();
		assertEquals(AddWhiteListActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRowOfAnAppUninstalledWhileShownNamesItsPackage() {
		// Added in memory only, not saved; the list then holds notes at position 0 and chat at 1.
		MemorySpecialList.addExclude("com.example.chat");
		Activity act = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.lvWhitelist);
		View chatRow = lv.getAdapter().getView(1, null, lv);
		assertEquals("chat", text(chatRow, R.id.whitelist_item_name));
		// Notes is deleted after its row was shown, and redrawing that position into the recycled
		// chat row must show the bare package name.
		shadowOf(ctx.getPackageManager()).deletePackage("com.example.notes");
		// the list redraws the notes entry in the recycled row
		assertEquals("com.example.notes", text(lv.getAdapter().getView(0, chatRow, lv), R.id.whitelist_item_name));
	}

	/**
	 * Returns once the add screen's list has loaded, which it signals by hiding the loading text.
	 */
	private Activity openAdd() throws Exception {
		Activity add = Robolectric.buildActivity(AddWhiteListActivity.class).setup().get();
		final View loading = add.findViewById(R.id.loading_text);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return add;
	}

	@Test
	public void addOffersOthersRunningFirstAndSaves() throws Exception {
		// The white list screen stays open so it can be paused and resumed after the add screen
		// saves.
		ActivityController<WhiteListActivity> white = Robolectric.buildActivity(WhiteListActivity.class).setup();
		Activity add = openAdd();
		ListView lv = (ListView) add.findViewById(R.id.lvWhitelist);
		List<String> pkgs = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each item is a DataappInfo, and its package name identifies the row.
			pkgs.add(((DataappInfo) lv.getAdapter().getItem(i)).info.packageName);
		}
		assertTrue(pkgs.containsAll(Arrays.asList("com.example.chat", "com.example.mail", "com.example.idle")));
		assertFalse(pkgs.contains("com.example.notes") || pkgs.contains("com.android.systemui") || pkgs.contains(ctx.getPackageName()));
		// the running ones first
		assertEquals(new HashSet<String>(Arrays.asList("com.example.chat", "com.example.mail")), new HashSet<String>(pkgs.subList(0, 2)));
		View chatRow = lv.getAdapter().getView(pkgs.indexOf("com.example.chat"), null, lv);
		assertEquals(View.VISIBLE, chatRow.findViewById(R.id.whitelist_item_running_layout).getVisibility());

		// Clicking a row checks it; idling lets the button label take the count, here 2.
		chatRow.performClick();
		lv.getAdapter().getView(pkgs.indexOf("com.example.idle"), null, lv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Button btn = (Button) add.findViewById(R.id.add_whitelist_btn);
		assertEquals("添加白名单(2)", btn.getText().toString());
		btn.performClick();
		assertEquals("已添加2个应用到白名单", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		// back on the white list, the new entries show at once
		white.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ListView) white.get().findViewById(R.id.lvWhitelist)).getCount());
		MemorySpecialList.loadExcludeList(ctx); // restart
		assertNotEquals(-1, MemorySpecialList.inExcludeList("com.example.chat"));
		assertNotEquals(-1, MemorySpecialList.inExcludeList("com.example.idle"));
	}

	@Test
	public void addWithNothingCheckedSavesNothing() throws Exception {
		Activity add = openAdd();
		add.findViewById(R.id.add_whitelist_btn).performClick();
		assertEquals("未选择应用", ShadowToast.getTextOfLatestToast());
		// With nothing checked the screen stays open and saves nothing.
		assertFalse(add.isFinishing());
		assertEquals(-1, MemorySpecialList.inExcludeList("com.example.chat"));
	}
}
