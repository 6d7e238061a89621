/*
 * Builds real APKs from small manifests for two user apps and one system app, installs them, and
 * drives the component manager screen. waitFor blocks until the expandable list has groups, and
 * indexOf finds an app among a group's children by label. The tests check grouping into
 * third-party and system apps, search filtering, and expanding an app into its receivers and
 * services. They also check toggling a receiver through root, the unrooted tip and failure toast,
 * the exit animation in both cases, and the tab container activity.
 */
package com.britebex.wisespeeder;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.CompActivity;
import com.britebex.wisespeeder.activity.CompMainActivity;
import com.britebex.wisespeeder.adapter.CompAdapter;
import com.britebex.wisespeeder.adapter.CompPackageAdapter;
import com.fensadex.tools.root.GlobalInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Component manager on apps whose APKs aapt builds from small manifests, parsed as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CompTest {
	/** builds an APK with these receivers (action BOOT_COMPLETED) and services and installs it */
	static void install(File dir, String pkg, String label, String[] receivers, String[] services) throws Exception {
		// The text starts at the package attribute, not at a manifest tag, and receivers are
		// appended before services, which fixes their order in the APK.
		StringBuilder m = new StringBuilder("package=\"" + pkg + "\"><application>");
		for (String r : receivers) {
			// Every receiver gets the same single BOOT_COMPLETED action; services get no intent
			// filter.
			m.append("<receiver android:name=\"." + r + "\"><intent-filter><action android:name=\"android.intent.action.BOOT_COMPLETED\"/>"
					+ "</intent-filter></receiver>");
		}
		for (String s : services) {
			m.append("<service android:name=\"." + s + "\"/>");
		}
		// The APK is written to dir/pkg/base.apk, for example
		// tmp/data/app/com.example.alpha/base.apk; SysClock differs from the others by its
		// system/app path.
		File apk = Phone.apk(new File(dir, pkg + "/base.apk"), m.append("</application>").toString());
		Phone.install(pkg, label, label.length(), 0, 0, apk.getPath());
	}

	private void installApps() throws Exception {
		File tmp = Files.createTempDirectory("apps").toFile();
		install(new File(tmp, "data/app"), "com.example.alpha", "Alpha", new String[] { "Boot" }, new String[] { "Sync" });
		install(new File(tmp, "data/app"), "com.example.beta", "Beta", new String[] { "Start", "Boot" }, new String[] { "Push" });
		install(new File(tmp, "system/app"), "com.example.sys", "SysClock", new String[] {}, new String[] { "Alarm" });
	}

	private static void waitFor(ExpandableListView lv) throws Exception {
		// Waits until the background load has produced at least one group.
		Phone.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() > 0);
	}

	/**
	 * Inflates each child row without a convert view and compares its name; returns -1 when the
	 * label is not in that group.
	 */
	private static int indexOf(CompPackageAdapter a, int group, String label) {
		for (int i = 0; i < a.getChildrenCount(group); i++) {
			View v = a.getChildView(group, i, false, null, null);
			if (((TextView) v.findViewById(R.id.comp_item_child_name)).getText().toString().equals(label)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listsAppsAndTogglesComponentsAsRoot() throws Exception {
		installApps();
		Activity main = Home.start();
		main.findViewById(R.id.home_memory_btn).performClick();
		CompActivity activity = Home.next(main, CompActivity.class);
		// A rooted device shows no root tip button.
		assertEquals(null, activity.findViewById(R.id.root_tip_sure_btn));
		ExpandableListView lv = (ExpandableListView) activity.findViewById(R.id.comp_exlv);
		waitFor(lv);
		CompPackageAdapter a = (CompPackageAdapter) lv.getExpandableListAdapter();
		assertEquals("第三方应用", ((TextView) a.getGroupView(0, true, null, lv).findViewById(R.id.comp_item_group_name)).getText());
		TextView sysName = (TextView) a.getGroupView(1, false, null, lv).findViewById(R.id.comp_item_group_name);
		assertEquals("系统应用", sysName.getText());
		assertEquals(Color.RED, sysName.getCurrentTextColor());
		assertTrue(indexOf(a, 1, "SysClock") >= 0 && indexOf(a, 0, "SysClock") < 0);
		assertTrue(indexOf(a, 0, "Alpha") >= 0);
		// own package is not listed
		assertEquals(-1, indexOf(a, 0, activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString()));

		((SearchView) activity.findViewById(R.id.comp_search)).setQuery("et", false);
		// The query is applied on the main looper; after idling, only "Beta" contains "et", so
		// group 0 has one child, at index 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.getChildrenCount(0));
		assertEquals(0, indexOf(a, 0, "Beta"));

		// a tap on the app opens its receivers and services
		a.getChildView(0, 0, false, null, lv).findViewById(R.id.comp_item_child_reLayout).performClick();
		// The row is rebuilt after the click, so the visible layout reflects the expanded state
		// held by the adapter.
		View row = a.getChildView(0, 0, false, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.comp_item_child_liLayout).getVisibility());
		CompAdapter comps = (CompAdapter) ((ListView) row.findViewById(R.id.comp_item_child_list)).getAdapter();
		// Beta declares receivers Start and Boot and service Push, giving 3 entries with receivers
		// first in manifest order, so Push is index 2.
		assertEquals(3, comps.getCount());
		View start = comps.getView(0, null, lv);
		assertEquals("com.example.beta.Start", ((TextView) start.findViewById(R.id.itemReceiverName)).getText().toString());
		assertEquals("android.intent.action.BOOT_COMPLETED", ((TextView) start.findViewById(R.id.itemReceiverAction)).getText().toString());
		assertEquals("com.example.beta.Push", ((TextView) comps.getView(2, null, lv).findViewById(R.id.itemReceiverName)).getText().toString());
		assertEquals("已启用", ((TextView) start.findViewById(R.id.itemReceiverStatus)).getText().toString());

		// a tap disables it through root, a second tap enables it again
		start.performClick();
		// The first click disables Start through root: its status changes and its flattened name
		// enters the disabled log; the second click, on a fresh view, reverses both.
		assertEquals("已禁用", ((TextView) comps.getView(0, null, lv).findViewById(R.id.itemReceiverStatus)).getText().toString());
		assertTrue(Phone.log("state/pm.disabled").contains("com.example.beta/com.example.beta.Start\n"));
		comps.getView(0, null, lv).performClick();
		assertEquals("已启用", ((TextView) comps.getView(0, null, lv).findViewById(R.id.itemReceiverStatus)).getText().toString());
		assertFalse(Phone.log("state/pm.disabled").contains("com.example.beta/com.example.beta.Start\n"));

		activity.finish();
		// On a rooted run, finishing records in_from_right as the pending enter animation; the
		// unrooted test expects -1.
		assertEquals(R.anim.in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void unrootedShowsTipAndLeavesComponentsAlone() throws Exception {
		Runnable rooted = Phone.unrooted();
		try {
			installApps();
			// Opens the same screen through the toolbox entry instead of the home button.
			CompActivity activity = Home.tool(Home.start(), R.string.home_memory_optimize, CompActivity.class);
			assertNotNull(activity.findViewById(R.id.root_tip_sure_btn));
			ExpandableListView lv = (ExpandableListView) activity.findViewById(R.id.comp_exlv);
			waitFor(lv);
			CompPackageAdapter a = (CompPackageAdapter) lv.getExpandableListAdapter();
			int alpha = indexOf(a, 0, "Alpha");
			a.getChildView(0, alpha, false, null, lv).findViewById(R.id.comp_item_child_reLayout).performClick();
			CompAdapter comps = (CompAdapter) ((ListView) a.getChildView(0, alpha, false, null, lv)
					.findViewById(R.id.comp_item_child_list)).getAdapter();
			// Without root the click on Alpha's first component, its Boot receiver, is refused
			// with a toast, and the component stays enabled.
			comps.getView(0, null, lv).performClick();
			assertEquals("操作失败, 需要ROOT权限", ShadowToast.getTextOfLatestToast());
			assertEquals("已启用", ((TextView) comps.getView(0, null, lv).findViewById(R.id.itemReceiverStatus)).getText().toString());
			activity.finish();
			assertEquals(-1, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		} finally {
			rooted.run();
		}
	}

	@Test
	public void containerHoldsComponentManagerInATab() throws Exception {
		// theme is true only while the activity is built, and it is set back to false before the
		// assertions so later tests start from false.
		GlobalInstance.theme = true;
		installApps();
		CompMainActivity activity = Robolectric.buildActivity(CompMainActivity.class).setup().get();
		GlobalInstance.theme = false;
		shadowOf(Looper.getMainLooper()).idle();
		ActionBar bar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// The container holds exactly one tab, for the component manager.
		assertEquals(1, bar.getTabCount());
		assertEquals("组件管理", bar.getTabAt(0).getText());
		assertEquals("内存优化", activity.getTitle());
		ExpandableListView lv = (ExpandableListView) activity.findViewById(R.id.comp_exlv);
		waitFor(lv);
		assertTrue(indexOf((CompPackageAdapter) lv.getExpandableListAdapter(), 0, "Beta") >= 0);
	}
}
