/*
 * Tests mobile traffic accounting. A shadow of TrafficStats supplies byte counters that the test
 * sets. Broadcasts drive the receiver: connectivity changes, the minute and day alarms, and
 * shutdown. While on mobile data, TrafficStatsService records per-app rows. Results are read back
 * from the OrmLite tables, the stored month totals and the firewall screen's chart and statistics
 * list. Tests that need earlier days of the month are skipped near the start of a month.
 */
package com.britebex.wisespeeder;

import static com.britebex.wisespeeder.FirewallTest.app;
import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.FirewallActivity;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.database.Ormlite;
import com.britebex.wisespeeder.entity.table.AppTrafficStatsInfo;
import com.britebex.wisespeeder.entity.table.DayTrafficStats;
import com.britebex.wisespeeder.fragment.FlowStatisticsFragment;
import com.britebex.wisespeeder.loader.FlowStaticsLoader;
import com.britebex.wisespeeder.service.TrafficStatsService;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Traffic recording (service, receiver: connectivity, midnight, shutdown, month change) and the chart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTest.Counters.class)
public class TrafficTest {
	/**
	 * 1024 * 1024 = 1,048,576 bytes; amounts below are multiples of this.
	 */
	static final long MB = 1024 * 1024;
	private Context ctx;

	/** the phone's byte counters, set by the test */
	@Implements(TrafficStats.class)
	public static class Counters {
		/**
		 * Mobile receive counter; transmit always reads 0, so totals equal this value.
		 */
		static long mobile;
		/**
		 * Per-uid receive counters; uids absent from the map read 0.
		 */
		static Map<Integer, Long> uids = new HashMap<Integer, Long>();

		@Implementation
		protected static long getMobileRxBytes() {
			return mobile;
		}

		@Implementation
		protected static long getMobileTxBytes() {
			return 0;
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// Unknown uids count as 0 bytes instead of failing.
			return uids.containsKey(uid) ? uids.get(uid) : 0;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		FirewallTest.fresh(ctx);
		Counters.mobile = 0;
		for (int uid = 10101; uid <= 10103; uid++) {
			// Each app starts with 1000 bytes already counted, which the first sample must treat
			// as a baseline and not as traffic.
			Counters.uids.put(uid, 1000L);
			app("com.example." + uid, "App" + uid, uid);
		}
		// The current month is stored with zero boot and month totals, so no month change is seen
		// unless a test sets one.
		RTConfig.setTrafficStatsMonth(ctx, DateUtil.getCurrentMonth());
		RTConfig.setInitTrafficStats(ctx, 0);
		RTConfig.setMonthTrafficStats(ctx, 0);
	}

	private void use(int uid, long bytes) {
		// Every byte an app uses also moves the mobile total, as on a phone.
		Counters.uids.put(uid, Counters.uids.get(uid) + bytes);
		Counters.mobile += bytes;
	}

	private void send(String action) {
		ctx.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void net(int type) {
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// Broadcasting the change lets the receiver start or stop recording for the new network
		// type.
		send(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/** the minute alarm fires until the rows are as expected (a tick is skipped while one still runs) */
	private void tickUntil(BooleanSupplier ok) throws Exception {
		waitFor(() -> {
			if (!ok.getAsBoolean()) {
				send("com.britebex.wisespeeder.update.appTrafficStats");
			}
			return ok.getAsBoolean();
		});
	}

	private AppTrafficStatsInfo row(int uid) throws Exception {
		Dao<AppTrafficStatsInfo, String> dao = Ormlite.getHelper().getDao(AppTrafficStatsInfo.class);
		AppTrafficStatsInfo a = dao.queryForId("com.example." + uid);
		// A missing row yields an empty entity, whose null package makes has() false.
		return a != null ? a : new AppTrafficStatsInfo();
	}

	private boolean has(int uid, long month, long day) {
		try {
			AppTrafficStatsInfo a = row(uid);
			// Compares the app's month total and today's total.
			return a.getPackageName() != null && a.getTotalFlowNum() == month && a.getDayFlowNum() == day;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private DayTrafficStats day(int n) throws Exception {
		Dao<DayTrafficStats, String> dao = Ormlite.getHelper().getDao(DayTrafficStats.class);
		// Rows are keyed by the date string n days from today: 0 is today, -1 yesterday.
		return dao.queryForId(DateUtil.getDay(n));
	}

	private static void dayRow(String date, long total, long day) throws Exception {
		DayTrafficStats d = new DayTrafficStats();
		d.setDate(date);
		d.setTotalFlowNum(total);
		d.setDayFlowNum(day);
		// createOrUpdate replaces any row already stored for that date.
		Ormlite.getHelper().getDao(DayTrafficStats.class).createOrUpdate(d);
	}

	@Test
	public void recordsAppsOverTwoDaysAndLeavingMobileAddsOnlyNewBytes() throws Exception {
		// Yesterday must fall in the current month for the day rows to be compared.
		assumeTrue(DateUtil.getCurrentDay() > 1);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		net(ConnectivityManager.TYPE_MOBILE);
		assertEquals(TrafficStatsService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The minute alarm exists once create() has run.
		ServiceController<TrafficStatsService> svc = Robolectric.buildService(TrafficStatsService.class).create();
		assertTrue(Phone.alarm("com.britebex.wisespeeder.update.appTrafficStats") != null);
		// The first ticks only record the 1000-byte baselines, so every app reads 0.
		tickUntil(() -> has(10101, 0, 0) && has(10103, 0, 0));
		use(10101, 2 * MB);
		use(10102, MB);
		tickUntil(() -> has(10101, 2 * MB, 2 * MB) && has(10102, MB, MB));
		// midnight passes: what was written today now lies on yesterday
		for (String t : new String[] { "dayTrafficStats", "appTrafficStatsInfo" }) {
			// Moves every stored date back one day in SQLite, so the next tick finds a new day.
			Ormlite.getHelper().getWritableDatabase().execSQL("UPDATE " + t + " SET date = date(date, '-1 day')");
		}
		use(10101, MB);
		use(10103, MB / 2);
		// 10101: month 2 + 1 = 3 MB, day 1 MB; 10102 keeps its 1 MB month and starts the day at 0;
		// 10103 gets 0.5 MB for both.
		tickUntil(() -> has(10101, 3 * MB, MB) && has(10102, MB, 0) && has(10103, MB / 2, MB / 2));
		assertEquals(3 * MB, day(-1).getDayFlowNum());
		assertEquals(3 * MB, day(-1).getTotalFlowNum());
		assertEquals(MB * 3 / 2, day(0).getDayFlowNum());
		// Today's row: 1 + 0.5 = 1.5 MB used today, and 3 + 1.5 = 4.5 MB for the month.
		assertEquals(MB * 9 / 2, day(0).getTotalFlowNum());
		List<DayTrafficStats> bars = new FlowStaticsLoader(ctx).loadInBackground();
		// There is one bar per day of the month; today's bar is at getCurrentDay() − 1 and
		// yesterday's is one before it.
		assertEquals(DateUtil.getCurrentMonthDay(), bars.size());
		assertEquals(MB * 3 / 2, bars.get(DateUtil.getCurrentDay() - 1).getFlowNum());
		assertEquals(3 * MB, bars.get(DateUtil.getCurrentDay() - 2).getFlowNum());

		// an app is installed (list cache dropped), a last 256K go out, then the phone leaves mobile data
		use(10101, MB / 4);
		// Null forces the app list to be rebuilt, as after an install.
		IptablesUtils.applications = null;
		net(ConnectivityManager.TYPE_WIFI);
		assertEquals(TrafficStatsService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		svc.destroy();
		assertEquals(null, Phone.alarm("com.britebex.wisespeeder.update.appTrafficStats"));
		// After leaving mobile data the last 256K is still recorded: 10101 reaches 3.25 MB for the
		// month and 1.25 MB for the day.
		waitFor(() -> has(10101, 3 * MB + MB / 4, MB + MB / 4));
		// Waits a little longer so a duplicate recording would show up before the final check.
		Thread.sleep(100);
		assertTrue(has(10101, 3 * MB + MB / 4, MB + MB / 4) && has(10102, MB, 0));
	}

	@Test
	public void chartRefreshesTodayFromMonthTotalsInTheTabs() throws Exception {
		assumeTrue(DateUtil.getCurrentDay() > 2);
		// Day rows: 1 MB two days ago, then 3 MB yesterday for a 4 MB month total.
		dayRow(DateUtil.getDay(-2), MB, MB);
		dayRow(DateUtil.getDay(-1), 4 * MB, 3 * MB);
		// With stored month and boot totals at 0, the month total is 0 + 5 − 0 = 5 MB.
		Counters.mobile = 5 * MB;
		AppTrafficStatsInfo a = new AppTrafficStatsInfo();
		a.setPackageName("com.example.10101");
		a.setMonth(DateUtil.getCurrentMonth());
		a.setDate(DateUtil.getDay(0));
		a.setTotalFlowNum(2 * MB);
		a.setDayFlowNum(MB / 2);
		Ormlite.getHelper().getDao(AppTrafficStatsInfo.class).createOrUpdate(a);
		net(ConnectivityManager.TYPE_MOBILE);
		Activity act = Home.tool(Home.start(), R.string.toolbox_flow_wall, FirewallActivity.class);
		ActionBar bar = act.getActionBar();
		assertEquals(2, bar.getTabCount());
		Field f = FlowStatisticsFragment.class.getDeclaredField("dayTrafficStatses");
		f.setAccessible(true);
		// The chart draws from this list, the private field of the fragment's static instance.
		List<?> shown = (List<?>) f.get(FlowStatisticsFragment.flowStatisticsFragment);
		waitFor(() -> shown.size() == DateUtil.getCurrentMonthDay());
		TextView month = (TextView) act.findViewById(R.id.month_flow_text);
		assertEquals("5", month.getText().toString());
		DayTrafficStats today = (DayTrafficStats) shown.get(DateUtil.getCurrentDay() - 1);
		// Today's bar = 5 MB month total − 4 MB total at yesterday = 1 MB.
		assertEquals(MB, today.getFlowNum());

		Counters.mobile = 6 * MB;
		send("com.britebex.wisespeeder.update.TrafficStats");
		assertEquals("6", month.getText().toString());
		// The refresh updates the same bar object in place: 6 − 4 = 2 MB.
		assertEquals(2 * MB, today.getFlowNum());
		assertTrue(Phone.alarm("com.britebex.wisespeeder.update.TrafficStats") != null);
		net(ConnectivityManager.TYPE_WIFI);
		// Leaving mobile data cancels the refresh alarm.
		assertEquals(null, Phone.alarm("com.britebex.wisespeeder.update.TrafficStats"));

		bar.selectTab(bar.getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		View list = act.findViewById(R.id.lvFirewall);
		// The second tab swaps the chart for the per-app list.
		assertTrue(list.isShown() && !act.findViewById(R.id.statView).isShown());
		ListView lv = (ListView) list;// the statistics list: traffic per app, no Wi-Fi / 3G boxes
		waitFor(() -> lv.getAdapter().getCount() >= 3);
		View row = lv.getAdapter().getView(0, null, lv);// App10101
		// The app row stored above: 2 MB this month and 0.5 MB = 512K today.
		assertEquals("本月流量:2M 本日流量:512K", ((TextView) row.findViewById(R.id.item_lable)).getText().toString());
		assertTrue(row.findViewById(R.id.chk_wifi).getVisibility() == View.GONE && row.findViewById(R.id.chk_3g).getVisibility() == View.GONE);
	}

	@Test
	public void midnightClosesYesterdayFromTheDayBefore() throws Exception {
		assumeTrue(DateUtil.getCurrentDay() > 2);
		dayRow(DateUtil.getDay(-2), MB, MB);
		Counters.mobile = 4 * MB;
		send("com.britebex.wisespeeder.update.day.TrafficStats");
		// 4 MB month total − 1 MB total at the day before = 3 MB used yesterday.
		assertEquals(3 * MB, day(-1).getDayFlowNum());
		assertEquals(4 * MB, day(-1).getTotalFlowNum());
		// the month's first day has no day before it: it gets the month total
		Ormlite.getHelper().getDao(DayTrafficStats.class).delete(day(-2));
		send("com.britebex.wisespeeder.update.day.TrafficStats");
		assertEquals(4 * MB, day(-1).getDayFlowNum());
	}

	@Test
	public void shutdownFoldsOnlyThisBootsBytes() {
		RTConfig.setInitTrafficStats(ctx, MB);
		RTConfig.setMonthTrafficStats(ctx, 2 * MB);
		Counters.mobile = 5 * MB;
		// 2 MB stored + (5 − 1) MB counted since boot = 6 MB.
		assertEquals(6 * MB, TrafficStatsUtils.getMonthTotalMobileBytes(ctx));
		send(Intent.ACTION_SHUTDOWN);
		// The counters restart at 0 as after a reboot; the total staying at 6 MB shows that
		// shutdown stored the 4 MB.
		Counters.mobile = 0;
		assertEquals(6 * MB, TrafficStatsUtils.getMonthTotalMobileBytes(ctx));
	}

	@Test
	public void newMonthStartsFromZero() throws Exception {
		// January wraps back to December.
		int last = DateUtil.getCurrentMonth() == 1 ? 12 : DateUtil.getCurrentMonth() - 1;
		RTConfig.setTrafficStatsMonth(ctx, last);
		RTConfig.setMonthTrafficStats(ctx, 9 * MB);
		Counters.mobile = 10 * MB;
		// Last month's data: a day row on its last day and a 9 MB app row.
		dayRow(DateUtil.getLastMonthLastDay(), 9 * MB, MB);
		AppTrafficStatsInfo a = new AppTrafficStatsInfo();
		a.setPackageName("com.example.10101");
		a.setMonth(last);
		a.setDate(DateUtil.getLastMonthLastDay());
		a.setTotalFlowNum(9 * MB);
		a.setDayFlowNum(MB);
		Ormlite.getHelper().getDao(AppTrafficStatsInfo.class).createOrUpdate(a);

		send("com.britebex.wisespeeder.update.day.TrafficStats");
		// The day alarm sees the month change: the total restarts at 0 even with the counter at 10
		// MB, the stored month moves on and the last-day row is deleted.
		assertEquals(0, TrafficStatsUtils.getMonthTotalMobileBytes(ctx));
		assertEquals(DateUtil.getCurrentMonth(), RTConfig.getTrafficStatsMonth(ctx));
		Dao<DayTrafficStats, String> days = Ormlite.getHelper().getDao(DayTrafficStats.class);
		assertEquals(null, days.queryForId(DateUtil.getLastMonthLastDay()));

		Robolectric.buildService(TrafficStatsService.class).create();
		// The old month's app row is reset, so 10101 starts from 0 like the other apps.
		tickUntil(() -> has(10101, 0, 0) && has(10102, 0, 0));
		use(10101, MB);
		tickUntil(() -> has(10101, MB, MB));
		assertEquals(DateUtil.getCurrentMonth(), row(10101).getMonth());
		// Only the 1 MB used after the change counts toward the new month.
		assertEquals(MB, TrafficStatsUtils.getMonthTotalMobileBytes(ctx));
	}
}
