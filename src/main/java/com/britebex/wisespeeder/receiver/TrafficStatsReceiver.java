/*
 * Tracks monthly mobile data use across shutdowns, network switches and a daily alarm. The month
 * total in RTConfig grows by the gap between the current mobile byte counter and a stored
 * baseline; that baseline is reset at shutdown and when the month rolls over. Connectivity changes
 * start or stop TrafficStatsService and the visible fragment's live updates. Both connectivity
 * changes and the daily tick also refresh the per-day records.
 */
package com.britebex.wisespeeder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.britebex.wisespeeder.common.Logging;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.database.dao.AppTrafficStatsInfoDao;
import com.britebex.wisespeeder.database.dao.DayTrafficStatsDao;
import com.britebex.wisespeeder.fragment.FlowStatisticsFragment;
import com.britebex.wisespeeder.service.TrafficStatsService;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.NetWorkUtil;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;

public class TrafficStatsReceiver extends BroadcastReceiver {

    /**
     * This is static so the last network type seen outlives a single broadcast. It lets a later
     * non-mobile change know that mobile data had just been in use.
     */
    private static boolean isMobile = false;
    DayTrafficStatsDao dayTsDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SHUTDOWN)) {
            Logging.e("TrafficStatsReceiver", "Intent.ACTION_SHUT_DOWN");
            long total = RTConfig.getMonthTrafficStats(context);
            // Example: a stored total of 500, a counter of 1500 and a baseline of 1000 give 500 +
            // 500 = 1000 bytes saved for the month.
            total += TrafficStatsUtils.getTotalMobileBytes() - RTConfig.getInitTrafficStats(context);
            RTConfig.setMonthTrafficStats(context, total);
            RTConfig.setTrafficStatsMonth(context, DateUtil.getCurrentMonth());
            // The baseline is reset to 0 so the next session counts up from zero. The check only
            // skips a redundant write.
            if (RTConfig.getInitTrafficStats(context) != 0L) {
                RTConfig.setInitTrafficStats(context, 0L);
            }
            new AppTrafficStatsInfoDao(context).clearLastTotalBytes();
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logging.e("TrafficStatsReceiver", "CONNECTIVITY_CHANGE");
            if (NetWorkUtil.isMobile(context)) {
                isMobile = true;
                checkMonthBytes(context);
                if (FlowStatisticsFragment.isVisible) {
                    FlowStatisticsFragment.flowStatisticsFragment
                            .beginUpdateTrafficStats();
                }
                context.startService(new Intent(context,
                        TrafficStatsService.class));
            } else {
                if (FlowStatisticsFragment.isVisible) {
                    FlowStatisticsFragment.flowStatisticsFragment
                            .stopUpdateTrafficStats();
                }
                context.stopService(new Intent(context,
                        TrafficStatsService.class));
                // The background mobile update runs only on a switch away from mobile, not on
                // repeated non-mobile changes.
                if (isMobile) {
                    TrafficStatsUtils.updateMobileTsInBackground(context);
                }
                isMobile = false;
            }
            if (dayTsDao == null) {
                dayTsDao = new DayTrafficStatsDao(context);
            }
            dayTsDao.updateDayTs();

        } else if (action.equals("com.britebex.wisespeeder.update.day.TrafficStats")) {
            if (dayTsDao == null) {
                dayTsDao = new DayTrafficStatsDao(context);
            }
            checkMonthBytes(context);
            dayTsDao.updateDayTsAtZero();
        }
    }

    /**
     * Runs on the first call in a new month, e.g. stored month 3 while the current month is 4. The
     * total restarts at 0 and the baseline becomes the current counter, so earlier bytes are not
     * charged to the new month.
     */
    private void checkMonthBytes(Context context) {
        if (RTConfig.getTrafficStatsMonth(context) != DateUtil
                .getCurrentMonth()) {
            RTConfig.setMonthTrafficStats(context, 0L);
            RTConfig.setTrafficStatsMonth(context, DateUtil.getCurrentMonth());
            RTConfig.setInitTrafficStats(context,
                    TrafficStatsUtils.getTotalMobileBytes());
        }
    }

}
