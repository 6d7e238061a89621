/*
 * Formats byte counts and keeps per-app mobile traffic totals from the TrafficStats counters.
 * Per-app accounting works by differences: each IptablePackageInfo holds in totalBytes the counter
 * reading last accounted for, and updateOrCreatAppTsInfos adds the gap to the current reading to
 * the day and month totals stored through AppTrafficStatsInfoDao, then moves that baseline
 * forward. updateMobileTsInBackground seeds the baselines from the stored lastTotalBytes before
 * running the update on a new thread.
 */
package com.britebex.wisespeeder.utils;

import android.content.Context;
import android.net.TrafficStats;

import com.fensadex.tools.root.common.IptablePackageInfo;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.database.dao.AppTrafficStatsInfoDao;
import com.britebex.wisespeeder.entity.table.AppTrafficStatsInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TrafficStatsUtils {

    /**
     * Shared formatter printing at most one decimal digit and dropping a trailing zero.
     */
    private static DecimalFormat df = new DecimalFormat("#.#");

    /**
     * Below 1024 bytes the result is "0K", below 1 MiB it is in K, otherwise in M: 1536 gives
     * "1.5K" and 5242880 gives "5M".
     */
    public static String getTrafficStr(long traffic) {
        String str = "0";
        float K = 1024;
        float M = 1024 * 1024;
        if (traffic < K) {
            str = "0K";
        } else if (traffic >= K && traffic < M) {
            float nums = traffic / K;
            str = df.format(nums) + "K";
        } else {
            float nums = traffic / M;
            str = df.format(nums) + "M";
        }
        return str;
    }

    /**
     * Always megabytes without a unit; under 1024 bytes gives "0", and 524288 gives "0.5".
     */
    public static String getTrafficStrM(long traffic) {
        String str = "0";
        float K = 1024;
        float M = 1024 * 1024;
        if (traffic < K) {
            str = "0";
        } else {
            float nums = traffic / M;
            str = df.format(nums);
        }
        return str;
    }

    public static long getTotalMobileBytes() {
        return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
    }

    public static long getTotalBytesByUid(int uid) {
        return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
    }

    public static long getMonthTotalMobileBytes(Context context) {
        // Equals the stored month figure plus whatever the live counter has gained since the
        // stored initial reading.
        return getTotalMobileBytes() + RTConfig.getMonthTrafficStats(context) - RTConfig.getInitTrafficStats(context);
    }

    public static void updateMobileTsInBackground(final Context context) {
        Thread workThread = new Thread() {
            @Override
            public void run() {
                AppTrafficStatsInfoDao appDao = new AppTrafficStatsInfoDao(context);
                List<IptablePackageInfo> initInfos = IptablesUtils.getApps(context, false);
                // Each list entry whose package matches a stored record takes that record's last
                // reading as its baseline, so the update counts only traffic since the last save.
                for (AppTrafficStatsInfo appInfo : appDao.getAppTrafficStats()) {
                    for (IptablePackageInfo info : initInfos) {
                        if (info.appinfo.packageName.equals(appInfo.getPackageName())) {
                            info.totalBytes = appInfo.getLastTotalBytes();
                        }
                    }
                }
                updateOrCreatAppTsInfos(initInfos, appDao);
            }
        };
        workThread.start();
    }

    /**
     * Synchronized on the class so concurrent callers don't interleave their read-modify-write of
     * the stored records; a null list writes nothing.
     */
    public static synchronized void updateOrCreatAppTsInfos(List<IptablePackageInfo> initInfos, AppTrafficStatsInfoDao appDao) {
        if (initInfos != null) {
            List<AppTrafficStatsInfo> appTsInfos = appDao.getAppTrafficStats();
            List<AppTrafficStatsInfo> updateAppTsInfos = new ArrayList<AppTrafficStatsInfo>();
            String todayStr = DateUtil.getDay(0);
            int month = DateUtil.getCurrentMonth();
            for (IptablePackageInfo info : initInfos) {

                boolean exist = false;
                long nowBytes = TrafficStatsUtils.getTotalBytesByUid(info.uid);
                for (AppTrafficStatsInfo appInfo : appTsInfos) {
                    if (info.appinfo.packageName.equals(appInfo.getPackageName())) {
                        exist = true;
                        // A record from an earlier day has its day total reset and one from
                        // another month its month total reset before the delta is added, so no
                        // delta lands in a stale period.
                        if (!appInfo.getDate().equals(todayStr)) {
                            appInfo.setDate(todayStr);
                            appInfo.setDayFlowNum(0);
                        }
                        if (appInfo.getMonth() != month) {
                            appInfo.setMonth(month);
                            appInfo.setTotalFlowNum(0);
                        }
                        // Example: a baseline of 1000 and a reading of 1500 add 500 to both
                        // totals, and 1500 becomes the new lastTotalBytes.
                        appInfo.setDayFlowNum(appInfo.getDayFlowNum() + (nowBytes - info.totalBytes));
                        appInfo.setTotalFlowNum(appInfo.getTotalFlowNum() + (nowBytes - info.totalBytes));
                        appInfo.setLastTotalBytes(nowBytes);
                        updateAppTsInfos.add(appInfo);
                        // Only the first record with the matching package is updated.
                        break;
                    }
                }
                // An app without a stored record gets a new one whose totals start at the current
                // delta.
                if (!exist) {
                    AppTrafficStatsInfo appInfo = new AppTrafficStatsInfo();
                    appInfo.setDate(todayStr);
                    appInfo.setMonth(month);
                    appInfo.setPackageName(info.appinfo.packageName);
                    appInfo.setDayFlowNum((nowBytes - info.totalBytes));
                    appInfo.setTotalFlowNum((nowBytes - info.totalBytes));
                    appInfo.setLastTotalBytes(nowBytes);
                    updateAppTsInfos.add(appInfo);
                }
                // Moving the baseline forward means a second call with the same list counts only
                // traffic that arrived in between.
                info.totalBytes = nowBytes;
            }
            // Only records for apps in the given list are passed to the DAO.
            appDao.updateAppTsInfos(updateAppTsInfos);
        }
    }
}
