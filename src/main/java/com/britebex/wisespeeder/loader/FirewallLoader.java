/*
 * Builds one traffic stats entry for each app returned by IptablesUtils.getApps. Stored rows from
 * AppTrafficStatsInfoDao are reused when the package name matches, and blank entries are created
 * otherwise. A reused row has its day count reset when its date is not today, and its total reset
 * when its month differs. Every entry carries its IptablePackageInfo, and the resets change only
 * the in-memory objects, since nothing here writes them back through the dao.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;

import com.fensadex.devlib.base.BaseLoader;
import com.fensadex.tools.root.common.IptablePackageInfo;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.britebex.wisespeeder.database.dao.AppTrafficStatsInfoDao;
import com.britebex.wisespeeder.entity.table.AppTrafficStatsInfo;
import com.britebex.wisespeeder.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FirewallLoader extends BaseLoader<AppTrafficStatsInfo> {

    /**
     * Created in the constructor from the same context and read once per load.
     */
    AppTrafficStatsInfoDao dao;

    public FirewallLoader(Context ctx) {
        super(ctx);
        dao = new AppTrafficStatsInfoDao(ctx);
    }

    @Override
    public List<AppTrafficStatsInfo> loadInBackground() {
        // Stored rows whose package is not among the apps from getApps are left out of the result.
        List<AppTrafficStatsInfo> list = new ArrayList<>();
        if (getContext() != null) {
            List<AppTrafficStatsInfo> l = dao.getAppTrafficStats();
            List<IptablePackageInfo> ipInfos = IptablesUtils.getApps(getContext(), true);
            // Read once so that every entry in one load compares against the same day and month.
            String todayStr = DateUtil.getDay(0);
            int month = DateUtil.getCurrentMonth();
            for (IptablePackageInfo ii : ipInfos) {
                boolean exist = false;
                for (AppTrafficStatsInfo ai : l) {
                    if (!ii.appinfo.packageName.equals(ai.getPackageName())) {
                        continue;
                    }
                    exist = true;
                    ai.ipPackageInfo = ii;
                    // For example, a row dated the day before has its day count set to 0 and its
                    // date set to today. Its month total stays unless the month has also changed.
                    if (!ai.getDate().equals(todayStr)) {
                        ai.setDate(todayStr);
                        ai.setDayFlowNum(0L);
                    }
                    if (ai.getMonth() != month) {
                        ai.setMonth(month);
                        ai.setTotalFlowNum(0L);
                    }
                    list.add(ai);
                    break;
                }

                // New entries get only a package name and the package info; all other fields keep
                // their defaults.
                if (!exist) {
                    AppTrafficStatsInfo ai = new AppTrafficStatsInfo();
                    ai.setPackageName(ii.appinfo.packageName);
                    ai.ipPackageInfo = ii;
                    list.add(ai);
                }
            }
        }
        return list;
    }
}
