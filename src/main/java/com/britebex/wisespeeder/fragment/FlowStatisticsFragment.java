/*
 * Shows the current month's mobile data use as a per-day chart plus a month total. A loader fills
 * the day list in the background and hands it back through onLoadComplete, which copies it into
 * the fragment's own list and redraws the chart. While on a mobile network, a repeating one-minute
 * alarm broadcasts an update action. The inner receiver catches that broadcast and, only while the
 * fragment is resumed, recomputes the month total and today's entry in that same list. The current
 * instance and its visibility are exposed as public static fields.
 */
package com.britebex.wisespeeder.fragment;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.fensadex.devlib.base.BaseFragment;
import com.fensadex.utils.AlarmUtils;
import com.fensadex.utils.ResourceUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.entity.table.DayTrafficStats;
import com.britebex.wisespeeder.loader.FlowStaticsLoader;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.NetWorkUtil;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;
import com.britebex.wisespeeder.view.FlowStatisticsView;

import java.util.ArrayList;
import java.util.List;

public class FlowStatisticsFragment extends BaseFragment implements Loader.OnLoadCompleteListener<List<DayTrafficStats>> {

    private FlowStatisticsView statView;
    private FlowStaticsLoader loader;
    /**
     * Kept as one instance for the fragment's life: onLoadComplete refills it and reloadData edits
     * it in place, so both work on the same entries.
     */
    private List<DayTrafficStats> dayTrafficStatses = new ArrayList<DayTrafficStats>();
    /**
     * Set on the first layout pass, so the chart scrolls to its start position only once and later
     * layouts leave the user's scroll position alone.
     */
    private boolean initOnece;
    private HorizontalScrollView hScrollView;
    private TextView monthFlowText;
    private FlowStatisticsReceiver receiver;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside that span.
     */
    public static FlowStatisticsFragment flowStatisticsFragment;
    /**
     * True only between onResume and onPause; the receiver ignores update broadcasts while it is
     * false.
     */
    public static boolean isVisible = false;

    public FlowStatisticsFragment() {

        tabTitle = ResourceUtils.getString(R.string.flow_statistics);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        flowStatisticsFragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        flowStatisticsFragment = null;
        stopUpdateTrafficStats();
        // Removes the receiver registered in initLogic, after the repeating alarm that feeds it
        // has been cancelled.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int getBarTitle() {
        return 0;
    }

    @Override
    public int getBarTitleWithPath() {
        return 0;
    }

    @Override
    public String getCustomTitle() {
        return null;
    }

    @Override
    public void initComponents() {

        statView = (FlowStatisticsView) innerView.findViewById(R.id.statView);
        hScrollView = (HorizontalScrollView) innerView.findViewById(R.id.flow_hScrollView);
        monthFlowText = (TextView) innerView.findViewById(R.id.month_flow_text);

        ViewTreeObserver vto = statView.getViewTreeObserver();
        // The listener stays attached and fires on every layout pass, so the initOnece flag is
        // what limits the scroll to the first pass.
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (!initOnece) {
                            initOnece = true;
                            hScrollView.scrollTo(statView.getInitScrollX(), hScrollView.getScrollY());
                        }
                    }
                });

        // Created here because initEvents and initLogic both use the loader, which is null before
        // this runs.
        loader = new FlowStaticsLoader(getActivity());

    }

    @Override
    public void initEvents() {
        // Results for listener id 0 arrive in onLoadComplete on this fragment.
        loader.registerListener(0, this);
    }

    @Override
    public void initLogic() {
        statView.startProgress();
        // The month total is shown at once, before the loader returns the per-day list.
        long monthBytes = TrafficStatsUtils.getMonthTotalMobileBytes(getActivity());
        String monthTraffic = TrafficStatsUtils.getTrafficStrM(monthBytes);
        monthFlowText.setText(monthTraffic);

        doStartLoad();

        // 注册广播接收器.用于接收定时更新流量。
        receiver = new FlowStatisticsReceiver();
        IntentFilter trafficFilter = new IntentFilter("com.britebex.wisespeeder.update.TrafficStats");
        getActivity().registerReceiver(receiver, trafficFilter);

        // The alarm starts only if the device is on a mobile network at this moment; otherwise the
        // figures come only from the initial load.
        if (NetWorkUtil.isMobile(getActivity())) {

            beginUpdateTrafficStats();
        }

    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.layout_flow_statistics;
    }

    @Override
    public String getMainActivityName() {
        return MainActivity.class.getName();
    }

    @Override
    public void initMenu(Menu menu) {

    }

    @Override
    public void onGetNewArguments(Bundle bn) {

    }

    @Override
    public Bundle getFragmentState() {
        return null;
    }

    private void doStartLoad() {
        loader.startLoading();
    }

    /**
     * 启动定时器。
     */
    public void beginUpdateTrafficStats() {
        // 定于每1分钟更新一次流量。
        AlarmUtils.startAlarm(getActivity(), AlarmManager.RTC, 999, 60 * 1 * 1000, "com.britebex.wisespeeder.update.TrafficStats", false);

    }

    /**
     * 关闭定时器。
     */
    public void stopUpdateTrafficStats() {

        // Uses the same request code and action as beginUpdateTrafficStats, so it matches the
        // alarm started there.
        AlarmUtils.cancelAlarm(getActivity(), 999, "com.britebex.wisespeeder.update.TrafficStats");

    }

    /**
     * 接收流量更新的广播。
     *
     */
    private class FlowStatisticsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only on the traffic update action, the same string the filter in initLogic and
            // the alarm use.
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("com.britebex.wisespeeder.update.TrafficStats")) {
                if (isVisible) {

                    reloadData();
                }
            }
        }
    }

    /*
     * 更新月底流量，及当天流量。
     */
    private void reloadData() {

        long monthBytes = TrafficStatsUtils.getMonthTotalMobileBytes(getActivity());
        String monthTraffic = TrafficStatsUtils.getTrafficStrM(monthBytes);
        monthFlowText.setText(monthTraffic);

        int day = DateUtil.getCurrentDay();
        // The list must already hold an entry for today so that index day - 1 exists; before the
        // load completes the list is empty and nothing changes.
        if (dayTrafficStatses != null && dayTrafficStatses.size() >= day) {

            if (day > 1) {

                // The list is 0-based and days are 1-based, so index day - 1 is today. Today's
                // figure is the month total minus the previous entry's value. For example, on day
                // 5, entry 4 gets monthBytes minus entry 3's month total.
                dayTrafficStatses.get(day - 1).setFlowNum(monthBytes - dayTrafficStatses.get(day - 2).getTotalFlowNum());

            } else {
                // On day 1 the whole month total is today's use, so entry 0 gets monthBytes
                // unchanged.
                dayTrafficStatses.get(day - 1).setFlowNum(monthBytes);
            }

            // The chart is redrawn from the edited list.
            statView.setData(dayTrafficStatses);

        }

    }

    @Override
    public void onLoadComplete(Loader<List<DayTrafficStats>> loader, List<DayTrafficStats> flowDayStats) {

        statView.stopProgress();

        // Clearing and refilling, rather than replacing, keeps the list shared with reloadData; a
        // null result leaves it empty, and the chart then gets an empty list.
        dayTrafficStatses.clear();
        if (flowDayStats != null) {

            dayTrafficStatses.addAll(flowDayStats);
        }
        statView.setData(dayTrafficStatses);

    }
}
