/*
 * Drives the app center and detail screens under Robolectric, mostly against StubServer serving a
 * temporary folder that setUp fills with an APK and two JSON app lists. Each test first resets the
 * database singleton and Controller's maps. The tests check list paging, pull to refresh, offline
 * fallbacks, download and install, how row state follows the package manager, and the detail
 * screen's praise, share and install. Helpers find a tab's XListView through its pager fragment
 * and unwrap its adapter, so counts leave out the header and footer rows. tearDown stops the
 * server and clears the proxy settings that one test sets.
 */
package com.britebex.wisespeeder;

import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.AppCenterActivity;
import com.britebex.wisespeeder.activity.AppDetailActivity;
import com.jaltalio.appcenter.item.Controller;
import com.britebex.wisespeeder.entity.PluginItem;
import com.jaltalio.appcenter.utils.AppDatabase;
import com.jaltalio.appcenter.utils.FileHelper;
import com.jaltalio.appcenter.utils.IOUtils;
import com.jaltalio.appcenter.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** App center (issue 11): lists, rows, download and install, detail with praise and share. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private File data;
	private byte[] apk;

	@Before
	public void setUp() throws Exception {
		// pluginapp.db's helper and the Controller are process singletons that outlive one test's app
		Field f = AppDatabase.class.getDeclaredField("dbInstance");
		f.setAccessible(true);
		f.set(null, null);
		Controller.getInstance().getDownPluginItems().clear();
		Controller.getInstance().getParisedItem().clear();
		// A fresh folder per test, so files written there during one test are not seen by the
		// next.
		data = tmp.newFolder();
		try (InputStream in = getClass().getResourceAsStream("/appcenter/demo.apk")) {
			apk = in.readAllBytes();// package com.example.demo
		}
		new File(data, "files").mkdirs();
		// App 1's url names demo.apk, and the download tests compare the saved file with these
		// bytes.
		Files.write(new File(data, "files/demo.apk").toPath(), apk);
		// tab 0: 12 apps, id 3 is not an APK (tp 1) and is left out; app 1 is the served APK
		StringBuilder json = new StringBuilder("[");
		// Odd ids get ishots 1, so app 1 shows the hot badge and app 2 does not. The 11 listed
		// apps give a first page of 9, a second of 2 and an empty third.
		for (int i = 1; i <= 12; i++) {
			json.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"tp\":").append(i == 3 ? 1 : 2)
					.append(",\"name\":\"应用").append(i).append("\",\"url\":\"").append(i == 1 ? "demo" : "a" + i)
					.append(".apk\",\"referer\":\"com.example.").append(i == 1 ? "demo" : "a" + i)
					.append("\",\"icon\":\"i").append(i).append(".png\",\"appsigdesc\":\"第").append(i)
					.append("个\",\"size\":\"1K\",\"company\":\"演示\",\"up\":5,\"images\":[\"s1.png\",\"s2.png\"],\"ishots\":")
					.append(i % 2).append("}");
		}
		new File(data, "apps").mkdirs();
		Files.write(new File(data, "apps/0.json").toPath(), json.append("]").toString().getBytes("UTF-8"));
		// The list for tab 2, the new apps: one app with isbest set.
		Files.write(new File(data, "apps/2.json").toPath(), ("[{\"id\":20,\"tp\":2,\"name\":\"新应用\",\"url\":\"n.apk\","
				+ "\"referer\":\"com.example.n\",\"icon\":\"n.png\",\"isbest\":1}]").getBytes("UTF-8"));
	}

	@After
	public void tearDown() {
		// Proxy properties hold for the whole JVM, so clearing them keeps the unreachable proxy of
		// the server-down test away from later tests.
		StubServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Waits for an activity start with this action (others started before it are dropped). */
	private static Intent waitForStarted(final ShadowActivity sa, final String action) throws Exception {
		// Drains started activities, dropping each one whose action differs, until one matches.
		// The match is returned and anything started after it stays queued.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; found[0] == null && (i = sa.getNextStartedActivity()) != null;) {
				found[0] = action.equals(i.getAction()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static XListView list(FragmentActivity a, int tab) {
		// Finds the page fragment by the tag FragmentPagerAdapter gives the page at position tab
		// of R.id.mPager.
		return (XListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mPager + ":" + tab)
				.getView().findViewById(R.id.appList);
	}

	/** the first tab's list once its first page (9 apps) is shown */
	private static XListView shown(AppCenterActivity a) throws Exception {
		XListView list = list(a, 0);
		waitFor(() -> rows(list).getCount() == 9);
		return list;
	}

	private static BaseAdapter rows(XListView list) {
		// XListView wraps the adapter in a HeaderViewListAdapter for its header and footer, and
		// the wrapped adapter counts only app rows.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private AppCenterActivity startCenter() throws Exception {
		AppCenterActivity a = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
		// Runs whatever setup left posted on the main looper before the test looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private PluginItem app1(boolean installed) {
		// Matches app 1 of the served list by id and package name.
		PluginItem item = new PluginItem(1, 2, "应用1", "http://m.speedapp.example/files/demo.apk", "com.example.demo",
				null, null, null, null, true, false, 0);
		item.isInst = installed;
		return item;
	}

	private File apkFile() {
		return new File(IOUtils.getDownloadFolder(), "demo.apk");
	}

	private void installDemoPackage() {
		// A MAIN/LAUNCHER activity is registered as well, so that a launch intent resolves for the
		// package.
		Phone.install("com.example.demo", null, 0, 0, 0, null);
		ComponentName main = new ComponentName("com.example.demo", "com.example.demo.Main");
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, launcher);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void listLoadsPageByPageRefreshesAndStopsAtEmptyPage() throws Exception {
		StubServer.start(data);
		AppCenterActivity a = startCenter();
		final XListView list = shown(a);
		assertTrue(list.ismEnablePullLoad());
		// After the first page, the RECOMMEND cache file holds exactly those 9 apps.
		assertEquals(9, ((List<?>) FileHelper.readObjectFromFile(a, IOUtils.getPlgCachdir(), "RECOMMEND")).size());
		View row = rows(list).getView(0, null, list);
		assertEquals("应用1", text(row, R.id.app_name));
		assertEquals("第1个", text(row, R.id.app_decription));
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_type_img).getVisibility());// ishots 1: hot
		assertEquals(View.INVISIBLE, rows(list).getView(1, null, list).findViewById(R.id.app_type_img).getVisibility());
		assertEquals("安装", text(row, R.id.app_is_installed));
		final XListView fresh = list(a, 2);// tab 2 asks for the new apps: the new badge
		waitFor(() -> rows(fresh).getCount() == 1);
		assertEquals("新应用", text(rows(fresh).getView(0, null, fresh), R.id.app_name));
		ImageView badge = (ImageView) rows(fresh).getView(0, null, fresh).findViewById(R.id.app_type_img);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(R.drawable.ic_app_center_new, shadowOf(badge.getDrawable()).getCreatedFromResId());

		View more = list.findViewById(R.id.xlistview_footer_content);
		// Each footer click asks for the next page; page 2 adds the last 2 apps, 9 + 2 = 11 rows.
		more.performClick();// page 2
		waitFor(() -> rows(list).getCount() == 11);
		more.performClick();// page 3 is empty
		// An empty page turns load-more off and toasts that there are no more apps, and the rows
		// stay as they were.
		waitFor(() -> !list.ismEnablePullLoad());
		assertEquals("没有更多应用了", ShadowToast.getTextOfLatestToast());
		assertEquals(11, rows(list).getCount());

		// pull down past the header's height: page 1 replaces the list
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Raw Y goes from 10 to 400. 390 px / 1.8 gives a header of 216 px, which passes 60dp at
		// any density up to 3.6, so the release refreshes.
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400, 0));
		// The refresh replaces the 11 rows with page 1 and turns load-more back on.
		waitFor(() -> rows(list).getCount() == 9 && list.ismEnablePullLoad());
	}

	@Test
	public void pullAndLoadMoreRules() {
		final List<String> calls = new ArrayList<String>();
		// Built on its own with two plain rows, so XListView's rules are checked without the app
		// center.
		XListView list = new XListView(ctx);
		list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { calls.add("refresh"); }
			public void onLoadMore() { calls.add("more"); }
			public void onListScroll() { }
			public void onListIdle() { }
		});
		int px = (int) (100 * ctx.getResources().getDisplayMetrics().density);// 100dp pulls 55dp: too short
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 5, px, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 5, px, 0));
		assertTrue(calls.isEmpty());
		// Each of these pulls moves 2 * px, which opens the header to about 111dp, over the 60dp
		// threshold.
		for (int i = 0; i < 2; i++) {// the second pull comes while refreshing: ignored
			list.onTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_DOWN, 5, 0, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_MOVE, 5, 2 * px, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 5, 2 * px, 0));
		}
		assertEquals(Arrays.asList("refresh"), calls);
		// Ends the refresh so that it does not block the load-more clicks below.
		list.stopRefresh();

		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.GONE, more.getVisibility());
		// performClick on a GONE view still calls its listener, so it is the enabled check in
		// startLoadMore that blocks this click.
		more.performClick();// load more is off
		list.setPullLoadEnable(true);
		more.performClick();
		more.performClick();// still loading
		assertEquals(Arrays.asList("refresh", "more"), calls);
		// Clears mLoading, so the next click loads again.
		list.stopLoadMore();
		more.performClick();
		assertEquals(Arrays.asList("refresh", "more", "more"), calls);
	}

	@Test
	public void offlineShowsCachedListElseShippedOne() throws Exception {
		// No active network, so the screen has to fall back to local lists.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<PluginItem> cached = new ArrayList<PluginItem>(Arrays.asList(app1(false)));
		// Seeds the tab 0 cache before the activity starts.
		FileHelper.writeObjectToFile(ctx, cached, IOUtils.getPlgCachdir(), "RECOMMEND", true);
		AppCenterActivity a = startCenter();
		assertEquals(1, rows(list(a, 0)).getCount());
		// no cache for hot and new: the lists shipped in assets
		XListView hot = list(a, 1);
		assertEquals(2, rows(hot).getCount());
		assertEquals("示例记事本", text(rows(hot).getView(0, null, hot), R.id.app_name));
		assertEquals(2, rows(list(a, 2)).getCount());
		// The shipped new-apps list is also saved to the NEW cache file.
		assertTrue(new File(IOUtils.getPlgCachdir(), "NEW").isFile());
	}

	@Test
	public void downloadInstallThenOpen() throws Exception {
		StubServer.start(data);
		AppCenterActivity a = startCenter();
		final XListView list = shown(a);
		// Clicking the right part of a row whose app is not installed downloads it, and the
		// installer intent follows once the file is complete.
		rows(list).getView(0, null, list).findViewById(R.id.right_part).performClick();
		final ShadowActivity sa = shadowOf(a);
		Intent installer = waitForStarted(sa, Intent.ACTION_VIEW);
		// A finished download leaves Controller's download map.
		assertTrue(Controller.getInstance().getDownPluginItems().isEmpty());
		assertEquals(Uri.fromFile(apkFile()), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
		// The database row is saved with isInst false until the package is installed.
		PluginItem saved = AppDatabase.getInstance(a).getPluginItem(1);
		assertEquals("com.example.demo", saved.referer);
		assertFalse(saved.isInst);

		installDemoPackage();
		// A package-added broadcast with a package: URI sets the saved row's isInst.
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));
		waitFor(() -> AppDatabase.getInstance(a).getPluginItem(1).isInst);
		View row = rows(list).getView(0, null, list);
		assertEquals("打开", text(row, R.id.app_is_installed));
		row.findViewById(R.id.right_part).performClick();
		Intent open = sa.getNextStartedActivity();
		// A launch intent may name the app by component or by package, so either is accepted.
		assertEquals("com.example.demo", open.getComponent() != null ? open.getComponent().getPackageName() : open.getPackage());
	}

	@Test
	public void anAppRemovedSinceItsRowWasShownIsOfferedAgain() throws Exception {
		installDemoPackage();
		StubServer.start(data);
		AppCenterActivity a = startCenter();
		final XListView list = shown(a);
		View row = rows(list).getView(0, null, list);
		assertEquals("打开", text(row, R.id.app_is_installed));
		// The click finds the package gone, so the saved row is deleted and the row offers install
		// again.
		shadowOf(ctx.getPackageManager()).deletePackage("com.example.demo");
		row.findViewById(R.id.right_part).performClick();
		assertNull(AppDatabase.getInstance(a).getPluginItem(1));
		assertEquals("安装", text(rows(list).getView(0, null, list), R.id.app_is_installed));
	}

	@Test
	public void savedRowWithoutCompleteApkDownloadsAgain() throws Exception {
		AppDatabase.getInstance(ctx).instPlugin(app1(false));// saved at an earlier download start
		StubServer.start(data);
		AppCenterActivity a = startCenter();
		final XListView list = shown(a);
		final ShadowActivity sa = shadowOf(a);
		// the APK file is gone: fetched again, then installed
		rows(list).getView(0, null, list).findViewById(R.id.right_part).performClick();
		waitForStarted(sa, Intent.ACTION_VIEW);
		// half a file (a broken download): not sent to the installer, the rest is fetched
		Files.write(apkFile().toPath(), Arrays.copyOf(apk, apk.length / 2));
		rows(list).getView(0, null, list).findViewById(R.id.right_part).performClick();
		// Nothing starts straight after the click, so the partial file was not sent to the
		// installer. The installer comes only once the full bytes are saved.
		assertNull(sa.peekNextStartedActivity());
		waitForStarted(sa, Intent.ACTION_VIEW);
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
	}

	@Test
	public void rowsShowProgressAndInstalledApps() throws Exception {
		AppDatabase.getInstance(ctx).instPlugin(app1(false));// row left not installed
		installDemoPackage();// but the app was installed meanwhile
		PluginItem down = app1(false);
		down.id = 2;
		down.downSize = 45;
		// A running download for id 2 at 45 makes app 2's row show 45% and the downloading state.
		Controller.getInstance().getDownPluginItems().put(2, down);
		StubServer.start(data);
		AppCenterActivity a = startCenter();
		final XListView list = shown(a);
		// Row state is checked against the package manager: the installed package wins over the
		// saved isInst false and updates it.
		assertEquals("打开", text(rows(list).getView(0, null, list), R.id.app_is_installed));
		assertTrue(AppDatabase.getInstance(a).getPluginItem(1).isInst);
		View row = rows(list).getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.progress_layout).getVisibility());
		assertEquals("45%", text(row, R.id.downPercent));
		assertEquals("下载中", text(row, R.id.app_is_installed));
	}

	@Test
	public void detailPraiseShareInstallAndPraiseIsRemembered() throws Exception {
		StubServer.start(data);
		ActivityController<AppCenterActivity> center = Robolectric.buildActivity(AppCenterActivity.class).setup();
		AppCenterActivity a = center.get();
		final XListView list = shown(a);
		list.performItemClick(null, 1, 1);// row 0 below the header
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The detail screen is started for a result with request code 1001.
		assertEquals(1001, started.requestCode);
		assertEquals(AppDetailActivity.class.getName(), started.intent.getComponent().getClassName());

		// The detail activity is built from the started intent.
		final AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class, started.intent).setup().get();
		assertEquals("应用1", ((TextView) d.findViewById(R.id.app_name)).getText().toString());
		assertEquals("大小：1K", ((TextView) d.findViewById(R.id.app_size)).getText().toString());
		assertEquals("演示", ((TextView) d.findViewById(R.id.app_publisher)).getText().toString());
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.display_pics)).getChildCount());
		assertEquals("5", ((TextView) d.findViewById(R.id.praise_number)).getText().toString());

		d.findViewById(R.id.praise_layout).performClick();
		// The praise reaches the server and the count goes from 5 to 6; praise.json in the served
		// folder records one praise for id 1.
		waitFor(() -> "6".equals(((TextView) d.findViewById(R.id.praise_number)).getText().toString()));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertFalse(d.findViewById(R.id.praise_layout).isClickable());
		assertEquals("{\"1\":1}", Phone.read(new File(data, "praise.json")));

		d.findViewById(R.id.app_share).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/files/demo.apk"));

		d.findViewById(R.id.app_install).performClick();
		// Install on the detail screen returns result code 1 and finishes. Feeding that result
		// back to the app center starts the download and then the installer.
		assertEquals(1, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitForStarted(shadowOf(a), Intent.ACTION_VIEW);

		// praised ids go to the PARISED file when the app center closes and come back when it opens
		center.pause().stop().destroy();
		// With the in-memory map cleared, the reopened app center can only get the 6 back from the
		// file.
		Controller.getInstance().getParisedItem().clear();
		startCenter();
		final Map<Integer, Integer> praised = Controller.getInstance().getParisedItem();
		waitFor(() -> Integer.valueOf(6).equals(praised.get(1)));
	}

	@Test
	public void afterRecreationTheDetailResultReachesTheShownList() throws Exception {
		StubServer.start(data);
		ActivityController<AppCenterActivity> center = Robolectric.buildActivity(AppCenterActivity.class).setup();
		shown(center.get());
		// After recreation the list is looked up again on the new activity, and the detail result
		// must reach this new list.
		center.recreate();
		final AppCenterActivity a = center.get();
		final XListView list = shown(a);
		a.refreshAllList();
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(started.intent, 1, new Intent());
		waitForStarted(shadowOf(a), Intent.ACTION_VIEW);
	}

	@Test
	public void praiseAnsweredAfterTheDetailWasLeftIsKept() throws Exception {
		StubServer.start(data);
		PluginItem item = app1(false);
		item.up = 5;
		item.images = new String[0];
		Controller.getInstance().setDetailItem(item);
		ActivityController<AppDetailActivity> d = Robolectric.buildActivity(AppDetailActivity.class).setup();
		// Collects AsyncTask work instead of running it, so the praise request runs only after the
		// detail screen is destroyed.
		List<Runnable> request = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(request::add);
		d.get().findViewById(R.id.praise_layout).performClick();
		d.pause().stop().destroy();
		request.get(0).run();
		// Runs main-looper work queued by the finished task.
		Phone.idle();
		assertEquals(Integer.valueOf(6), Controller.getInstance().getParisedItem().get(1));
	}

	@Test
	public void praiseWithServerDownFailsAndIsNotOfferedAgain() throws Exception {
		// HTTP connections that follow these proxy settings fail, so the praise request fails.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");// nothing listens there
		PluginItem item = app1(false);
		item.up = 5;
		item.images = new String[0];
		Controller.getInstance().setDetailItem(item);
		final AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
		d.findViewById(R.id.praise_layout).performClick();
		// The failed praise is still recorded for id 1 and the button stays unclickable, while the
		// count stays at 5.
		waitFor(() -> Controller.getInstance().getParisedItem().containsKey(1));
		assertEquals("点赞失败", ShadowToast.getTextOfLatestToast());
		assertEquals("5", ((TextView) d.findViewById(R.id.praise_number)).getText().toString());
		assertFalse(d.findViewById(R.id.praise_layout).isClickable());
	}
}
