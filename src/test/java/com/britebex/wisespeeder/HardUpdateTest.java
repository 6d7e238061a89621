/*
 * Covers the APK installer screen: APK files on external storage are scanned, sorted into groups,
 * installed or upgraded, deleted and searched. setUp writes two APKs through Phone.apk and
 * installs an older alpha with a different signature; open registers the media provider, launches
 * the screen from the home toolbox and waits for the data bar before returning the expandable
 * list. Package-manager actions are checked by reading pm.log from an offset taken just before the
 * action, and completion is detected through the text of the latest toast.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.SearchView;

import com.britebex.wisespeeder.activity.HardUpdateActivity;
import com.britebex.wisespeeder.utils.ApkUtil;
import com.britebex.wisespeeder.utils.callback.ScanApkCallBack;
import com.fensadex.tools.root.common.DataappInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.media.MediaProvider;

import static com.britebex.wisespeeder.Phone.PHONE;
import static com.britebex.wisespeeder.Phone.apk;
import static com.britebex.wisespeeder.Phone.install;
import static com.britebex.wisespeeder.Phone.read;
import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** APK installer: scan of the SD card's APKs, groups, install/upgrade, delete, search. */
@RunWith(RobolectricTestRunner.class)
public class HardUpdateTest {

	/**
	 * upgrade is alpha at version 2, newer than the installed one; fresh is a package with no
	 * installed copy.
	 */
	private File upgrade;
	private File fresh;

	@Before
	public void setUp() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		upgrade = apk(new File(sd, "Download/alpha2.apk"), "com.example.alpha", 2, "Alpha");
		fresh = apk(new File(sd, "Download/gamma.apk"), "com.example.gamma", 1, "Gamma");
		// installed alpha is older and signed otherwise, so the upgrade needs a forced install
		install("com.example.alpha", "Alpha", 1, 0, 10080, "/data/app/alpha.apk").signatures =
				new Signature[] { new Signature("0102") };
	}

	private ExpandableListView open() throws Exception {
		// The scan reads through the "media" authority, so the provider is registered before the
		// screen opens; the last test relies on it being absent.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Activity act = Home.tool(Home.start(), R.string.toolbox_force_update, HardUpdateActivity.class);
		final View bar = act.findViewById(R.id.barData);
		// The data bar turning visible marks the end of the scan.
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		return (ExpandableListView) act.findViewById(R.id.exlvComp);
	}

	/**
	 * Joins the appName of each child of group g with single spaces, e.g. "Alpha Gamma"; an empty
	 * group yields "".
	 */
	private static String names(ExpandableListAdapter a, int g) {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < a.getChildrenCount(g); c++) {
			sb.append(((DataappInfo) a.getChild(g, c)).appName).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void installsUpgradesAndDeletesTheCheckedApks() throws Exception {
		ExpandableListView lv = open();
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		assertEquals("Gamma", names(a, 0)); // 未安装
		assertEquals("Alpha", names(a, 1)); // 可升级
		// The upgradable alpha entry must carry apkStatus 1.
		assertEquals(1, ((DataappInfo) a.getChild(1, 0)).apkStatus);

		// Only text appended after this offset is compared, so earlier log lines do not matter.
		int log = read(new File(PHONE, "pm.log")).length();
		View root = lv.getRootView();
		root.findViewById(R.id.chkSelAll).performClick();
		root.findViewById(R.id.barButton1).performClick();
		waitFor(() -> "安装完毕,成功2个,失败0个".equals(ShadowToast.getTextOfLatestToast()));
		// Because the signatures differ, alpha is uninstalled first; then both files are installed
		// with -r, alpha before gamma.
		assertEquals("uninstall com.example.alpha\ninstall -r " + upgrade + "\ninstall -r " + fresh + "\n",
				read(new File(PHONE, "pm.log")).substring(log));
		assertEquals("Alpha Gamma", names(a, 2)); // 已安装
		assertFalse(root.findViewById(R.id.barButton1).isEnabled());

		lv.expandGroup(2);
		// Child 1 of group 2 is Gamma, as the order "Alpha Gamma" shows; its flat position exists
		// only once the group is expanded, and the click toggles its check so that only Gamma is
		// deleted.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 0);
		root.findViewById(R.id.barButton2).performClick();
		waitFor(() -> "删除完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fresh.exists());
		assertTrue(upgrade.exists());
		assertEquals("Alpha", names(a, 2));

		apk(new File(Environment.getExternalStorageDirectory(), "Download/beta.apk"), "com.example.beta", 1, "Beta");
		// Menu item 7 must rescan and pick up the newly written beta.apk as an uninstalled entry.
		shadowOf((Activity) lv.getContext()).clickMenuItem(7);
		waitFor(() -> "Beta".equals(names(lv.getExpandableListAdapter(), 0)));
	}

	@Test
	public void nothingCheckedInstallsNothingAndSearchSkipsNotInstalledPackages() throws Exception {
		ExpandableListView lv = open();
		int log = read(new File(PHONE, "pm.log")).length();
		lv.getRootView().findViewById(R.id.barButton1).performClick();
		// With nothing checked no completion toast comes to wait for, so a fixed pause gives any
		// stray install time to reach pm.log.
		Thread.sleep(300);
		assertEquals(log, read(new File(PHONE, "pm.log")).length());

		// gamma is not installed (no pInfo): the search must still work
		((SearchView) lv.getRootView().findViewById(R.id.sv)).setQuery("gam", false);
		// Group 1 emptying shows the "gam" filter has run.
		waitFor(() -> lv.getExpandableListAdapter().getChildrenCount(1) == 0);
		assertEquals("Gamma", names(lv.getExpandableListAdapter(), 0));

		// while the next query is filtered, the rows shown stay those of the last result
		Phone.filterPending((Filterable) lv.getExpandableListAdapter(), "alp");
		// The empty string is group 1 as the "gam" result left it, not an "alp" match.
		assertEquals("", names(lv.getExpandableListAdapter(), 1));
	}

	@Test
	public void scanEndsAlsoWhenTheQueryGivesNothing() throws Exception {
		// A one-cell array lets the anonymous callback count its calls; waiting for exactly 1
		// shows onScanFinish fires even when the query returns null.
		final int[] finished = { 0 };
		// no media provider registered: the query returns null
		ApkUtil.scanApkInSdcard(RuntimeEnvironment.getApplication(), new ScanApkCallBack() {
			@Override
			public void onScanFinish() {
				finished[0]++;
			}
		});
		waitFor(() -> finished[0] == 1);
	}
}
