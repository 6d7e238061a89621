/*
 * Installs three apps and opens the auto-start screen from the home toolbox. Two apps get a
 * BOOT_COMPLETED receiver and one gets only a connectivity receiver, and Chat's boot receiver is
 * disabled. One test toggles checkboxes with root and reads the disabled-components log. The other
 * turns root off and expects a tip and locked rows. Rows are looked up by label through the
 * adapter, so the tests never assume a list order.
 */
package com.britebex.wisespeeder;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.AutoStartCompActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-start manager on apps with and without a BOOT_COMPLETED receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
	/**
	 * Registers a receiver named pkg + "." + receiver with a single intent filter for the given
	 * action; for example ("com.example.news", "News", "Boot", ...) yields
	 * com.example.news/com.example.news.Boot.
	 */
	private static void app(String pkg, String label, String receiver, String action) {
		Phone.install(pkg, label, 0, 0, 0, null);
		ShadowPackageManager spm = shadowOf(Phone.app().getPackageManager());
		ComponentName cn = new ComponentName(pkg, pkg + "." + receiver);
		spm.addReceiverIfNotPresent(cn);
		spm.addIntentFilterForReceiver(cn, new IntentFilter(action));
	}

	@Before
	public void setUp() {
		app("com.example.news", "News", "Boot", "android.intent.action.BOOT_COMPLETED");
		app("com.example.chat", "Chat", "Boot", "android.intent.action.BOOT_COMPLETED");
		app("com.example.game", "Game", "Net", "android.net.conn.CONNECTIVITY_CHANGE");
		// Disabling Chat's receiver is why its row starts unchecked in the first test.
		RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(
				new ComponentName("com.example.chat", "com.example.chat.Boot"),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
	}

	/**
	 * Builds each adapter row fresh and compares its name text; returns null when no row has the
	 * label, which is how Game's absence is checked.
	 */
	private static View row(ListView lv, String label) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.auto_start_item_name)).getText().toString().equals(label)) {
				return v;
			}
		}
		return null;
	}

	private String disabled() throws Exception {
		return Phone.log("state/pm.disabled");
	}

	@Test
	public void bootAppsAreListedAndSwitchedAsRoot() throws Exception {
		AutoStartCompActivity activity = Home.tool(Home.start(), R.string.toolbox_auto_boot, AutoStartCompActivity.class);
		assertEquals("开机自启", activity.getTitle());
		ListView lv = (ListView) activity.findViewById(R.id.auto_start_list);
		// Only the two apps with a BOOT_COMPLETED receiver are listed; Game's connectivity
		// receiver does not qualify.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(null, row(lv, "Game"));
		CheckBox news = (CheckBox) row(lv, "News").findViewById(R.id.auto_start_item_enabled);
		CheckBox chat = (CheckBox) row(lv, "Chat").findViewById(R.id.auto_start_item_enabled);
		assertTrue(news.isChecked() && news.isEnabled());
		assertFalse(chat.isChecked());
		assertEquals(View.GONE, row(lv, "News").findViewById(R.id.auto_start_item_lock).getVisibility());

		// Clicking News's checked box must add its flattened name plus a newline to the disabled
		// log; clicking Chat's unchecked box must remove Chat's entry and check it.
		news.performClick();
		assertTrue(disabled().contains("com.example.news/com.example.news.Boot\n"));
		// The row is rebuilt from the adapter, so the assertion reads the adapter's new state
		// rather than the clicked view.
		assertFalse(((CheckBox) row(lv, "News").findViewById(R.id.auto_start_item_enabled)).isChecked());
		chat.performClick();
		assertFalse(disabled().contains("com.example.chat/com.example.chat.Boot\n"));
		assertTrue(((CheckBox) row(lv, "Chat").findViewById(R.id.auto_start_item_enabled)).isChecked());
	}

	@Test
	public void unrootedShowsTipAndLocksBoxes() throws Exception {
		// The returned Runnable restores root, so it runs in finally even when an assertion fails.
		Runnable rooted = Phone.unrooted();
		try {
			AutoStartCompActivity activity = Home.tool(Home.start(), R.string.toolbox_auto_boot, AutoStartCompActivity.class);
			assertNotNull(activity.findViewById(R.id.root_tip_sure_btn));
			View news = row((ListView) activity.findViewById(R.id.auto_start_list), "News");
			assertFalse(news.findViewById(R.id.auto_start_item_enabled).isEnabled());
			assertEquals(View.VISIBLE, news.findViewById(R.id.auto_start_item_lock).getVisibility());
		} finally {
			rooted.run();
		}
	}
}
