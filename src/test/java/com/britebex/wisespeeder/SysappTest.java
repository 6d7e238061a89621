/*
 * setUp installs four system apps and a user app, writes APK files for only two of them and waits
 * for three groups to load. check() ticks an app by clicking its row, and clickGroupButton()
 * presses a group's remove button. Results are read from the group contents, the APK files, pm.log
 * and toasts.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.SearchView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.SysappMainActivity;
import com.britebex.wisespeeder.entity.SysappInfoGroup;
import com.fensadex.tools.root.utils.ApkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.britebex.wisespeeder.Phone.PHONE;
import static com.britebex.wisespeeder.Phone.install;
import static com.britebex.wisespeeder.Phone.read;
import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** System app uninstall: groups, uninstall through root, confirm for the dangerous group, search. */
@RunWith(RobolectricTestRunner.class)
public class SysappTest {

	/**
	 * The screen's expandable list, set in setUp and read by every helper.
	 */
	private ExpandableListView lv;

	@Before
	public void setUp() throws Exception {
		int sys = ApplicationInfo.FLAG_SYSTEM;
		// As the first test asserts, the /system/app apps fill group 0, Gallery in priv-app is in
		// group 1 and com.android.phone is in group 2.
		install("com.example.music", "Music", 1, sys, 10050, "/system/app/Music.apk");
		install("com.example.news", "News", 1, sys, 10051, "/system/app/News.apk");
		install("com.example.gallery", "Gallery", 1, sys, 10052, "/system/priv-app/Gallery.apk");
		install("com.android.phone", "Phone", 1, sys, 1001, "/system/priv-app/Phone.apk");
		install("com.example.user", "User", 1, 0, 10060, "/data/app/user.apk");
		// Only Music and Phone get 10-byte APK files under the phone directory; News's file is
		// deleted so its removal fails.
		for (String f : new String[] { "app/Music.apk", "priv-app/Phone.apk" }) {
			File apk = new File(PHONE, "system/" + f);
			apk.getParentFile().mkdirs();
			Files.write(apk.toPath(), new byte[10]);
		}
		new File(PHONE, "system/app/News.apk").delete();
		Activity act = Home.tool(Home.start(), R.string.toolbox_sysapp_uninstall, SysappMainActivity.class);
		lv = (ExpandableListView) act.findViewById(R.id.sysapp_exlv);
		// Loading runs off the main thread; polling ends when group 0 holds both removable apps.
		waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 3
				&& lv.getExpandableListAdapter().getChildrenCount(0) == 2);
	}

	private SysappInfoGroup group(int g) {
		return (SysappInfoGroup) lv.getExpandableListAdapter().getGroup(g);
	}

	private void check(String pkg) {
		// Scans all three groups and clicks the matching child's flat position; a click toggles
		// the box, so two calls for one package untick it.
		for (int g = 0; g < 3; g++) {
			for (int c = 0; c < group(g).getChildSize(); c++) {
				if (group(g).getSysappInfos().get(c).info.packageName.equals(pkg)) {
					lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
				}
			}
		}
	}

	private void clickGroupButton(int g) {
		// Builds the group row as expanded and clicks its right-hand button, as a user tap would.
		View row = lv.getExpandableListAdapter().getGroupView(g, true, null, lv);
		row.findViewById(R.id.sysappinfo_item_group_rightBtn).performClick();
	}

	@Test
	public void removesCheckedAppsOfAGroupThroughRoot() throws Exception {
		assertEquals("可以卸载", group(0).getGroupName());
		assertEquals("Gallery", group(1).getSysappInfos().get(0).info.nonLocalizedLabel);
		assertEquals("com.android.phone", group(2).getSysappInfos().get(0).info.packageName);
		assertEquals(2, ApkUtils.getUninstalledSysAppCount(RuntimeEnvironment.getApplication()));

		// Length of pm.log before the removal, so only new lines are compared.
		int log = read(new File(PHONE, "pm.log")).length();
		check("com.example.music");
		check("com.example.news"); // its APK is not on the phone
		clickGroupButton(0);
		// The toast reports one success (Music) and one failure (News, which has no APK).
		waitFor(() -> "卸载完毕,成功1个,失败1个".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(PHONE, "system/app/Music.apk").exists());
		assertEquals("uninstall com.example.music\n", read(new File(PHONE, "pm.log")).substring(log));
		// The failed app stays listed and the removed one leaves the group.
		assertEquals(1, group(0).getChildSize());
		assertEquals("com.example.news", group(0).getSysappInfos().get(0).info.packageName);
	}

	@Test
	public void nothingCheckedRemovesNothingAndDangerousGroupAsksFirst() throws Exception {
		clickGroupButton(0);
		assertEquals("未选择应用", ShadowToast.getTextOfLatestToast());
		// With nothing ticked, the button only shows a toast and the group keeps both apps.
		assertEquals(2, group(0).getChildSize());

		check("com.android.phone");
		clickGroupButton(2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog is up and the file is still there: nothing is removed until the positive
		// button is pressed.
		assertTrue(new File(PHONE, "system/priv-app/Phone.apk").exists());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> group(2).getChildSize() == 0);
		assertFalse(new File(PHONE, "system/priv-app/Phone.apk").exists());
	}

	@Test
	public void childRowShowsLabelVersionSizeAndBox() throws Exception {
		File apk = new File(PHONE, "system/app/Music.apk");
		// 3 << 19 = 1,572,864 bytes = 1.5 × 1,048,576, which shows as "1.50MB".
		Files.write(apk.toPath(), new byte[3 << 19]);
		group(0).getSysappInfos().get(0).info.sourceDir = apk.getPath(); // the phone's file stands in for /system/app/Music.apk
		check("com.example.music");
		// The child view is built after the tick, so its checkbox shows the checked state.
		View row = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
		assertEquals("Music", ((TextView) row.findViewById(R.id.sysappinfo_item_child_name)).getText().toString());
		assertEquals("1.1", ((TextView) row.findViewById(R.id.sysappinfo_item_child_version)).getText().toString());
		assertEquals("1.50MB", ((TextView) row.findViewById(R.id.sysappinfo_item_child_size)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.sysappinfo_item_child_checkbox)).isChecked());
	}

	@Test
	public void searchKeepsGroupsWithMatchingLabels() throws Exception {
		SearchView sv = (SearchView) lv.getRootView().findViewById(R.id.sysapp_search);
		// The false argument filters without submitting; "gal" matches only Gallery in group 1,
		// and the other groups stay present but empty.
		sv.setQuery("gal", false);
		waitFor(() -> lv.getExpandableListAdapter().getChildrenCount(0) == 0);
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(1));
		assertEquals(0, lv.getExpandableListAdapter().getChildrenCount(2));

		// while the next query is filtered, the rows shown stay those of the last result
		Phone.filterPending((Filterable) lv.getExpandableListAdapter(), "mus");
		// Group 0 still shows no children although "mus" would match Music.
		assertEquals(0, lv.getExpandableListAdapter().getChildrenCount(0));
	}
}
