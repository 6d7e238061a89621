/*
 * Builds one DayTrafficStats for each day of the current month from the stored rows, and fills in
 * blank entries for days with no row. Today's value is then replaced with the month's mobile byte
 * total minus yesterday's stored running total.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;

import com.fensadex.devlib.base.BaseLoader;
import com.britebex.wisespeeder.database.dao.DayTrafficStatsDao;
import com.britebex.wisespeeder.entity.table.DayTrafficStats;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowStaticsLoader extends BaseLoader<DayTrafficStats> {

    private DayTrafficStatsDao dao;

	public FlowStaticsLoader(Context context){
		super(context);
        dao = new DayTrafficStatsDao(context);
	}
	
	@Override
	public List<DayTrafficStats> loadInBackground() {
		int dayCount = DateUtil.getCurrentMonthDay();
		int currentDay = DateUtil.getCurrentDay();
		List<DayTrafficStats> list = new ArrayList<DayTrafficStats>(dayCount);
        List<DayTrafficStats> dtsList = dao.getDayTrafficStats();
        // Each stored row's shown flow starts as its stored day flow. Its day number is parsed
        // from the date's characters at index 8 onward, so the date string must end with the day.
        for(DayTrafficStats dayts: dtsList) {
            dayts.setFlowNum(dayts.getDayFlowNum());
            if(dayts.getDate()!=null) {
                dayts.setDay(Integer.parseInt(dayts.getDate().substring(8)));
            }
        }
        // Index i holds day i + 1, and the calculation for today relies on this when it reads
        // list.get(currentDay - 2).
        for (int i = 0; i < dayCount; i++) {
			int day = i + 1;
			boolean exist = false;

            //1:从数据库中 构造一个月中各天的流量数据对象，默认初始化值为0（数据库中可能缺失某天的数据），

            for(DayTrafficStats dayts: dtsList) {
                // If several stored rows share a day, only the first one is used.
                if(dayts.getDay()==day) {
                    exist = true;
                    list.add(dayts);
                    break;
                }
            }
            // A missing day gets a new object with only its day set.
            if(!exist) {
                DayTrafficStats dt = new DayTrafficStats();
                dt.setDay(day);
                list.add(dt);
            }

            //2:当天流量 = 本月累计流量 - 前一天的累计流量
            if (getContext()!=null)
				if (day == currentDay) {
					// Today's entry has already been added at this point, so list.get(currentDay -
					// 1) exists; on day 1 the month total is used as is. For example, a month
					// total of 500 and a stored running total of 420 for yesterday gives 80.
					long currentDayFlowNum = TrafficStatsUtils.getMonthTotalMobileBytes(getContext());
					if (currentDay > 1) {
						long yesterdayTotalTraffic = list.get(currentDay - 2).getTotalFlowNum();
						list.get(currentDay - 1).setFlowNum(currentDayFlowNum- yesterdayTotalTraffic);
					} else {
						list.get(currentDay - 1).setFlowNum(currentDayFlowNum);
					}
			}
		}
		return list;
	}

}
