/*
 * Keeps one DayTrafficStats row per day for the current month, derived from the month's running
 * mobile-data total. Each update writes a row whose total is that running figure and whose day
 * figure is the difference from the previous day's stored total, then deletes rows dated on or
 * before last month's last day. updateDayTs writes today's row; updateDayTsAtZero writes
 * yesterday's row. Write methods are synchronized on the instance and SQL errors are printed and
 * swallowed.
 */
package com.britebex.wisespeeder.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.britebex.wisespeeder.database.Ormlite;
import com.britebex.wisespeeder.entity.table.DayTrafficStats;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DayTrafficStatsDao {
	
	private Context context;
	private Dao<DayTrafficStats, Integer> dao;

	public DayTrafficStatsDao(Context context) {
		this.context = context;
		try {
			dao = Ormlite.getHelper().getDao(DayTrafficStats.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取历史流量统计信息
	 */
	public List<DayTrafficStats> getDayTrafficStats() {
		List<DayTrafficStats> result = new ArrayList<DayTrafficStats>();
		try {
			QueryBuilder<DayTrafficStats, Integer> queryBuilder = dao
					.queryBuilder();
			// Keeps only rows dated after last month's last day, newest first; the date column is
			// compared as stored.
			queryBuilder.orderBy("date", false).where().gt("date", DateUtil.getLastMonthLastDay());
			result = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新日统计流量信息
	 */
	public synchronized void updateDayTs() {
		try {
			QueryBuilder<DayTrafficStats, Integer> queryBuilder = dao.queryBuilder();
			// The previous day's row supplies the baseline total for today's difference.
			queryBuilder.where().eq("date", DateUtil.getDay(-1));
			List<DayTrafficStats> daytsList = queryBuilder.query();
			DayTrafficStats ds = new DayTrafficStats();
			ds.setDate(DateUtil.getDay(0));
			// The stored total is the month's mobile bytes so far, so the next day can subtract
			// it.
			ds.setTotalFlowNum(TrafficStatsUtils.getMonthTotalMobileBytes(context));
			if (!daytsList.isEmpty()) {
				// Example: month total now 500 MB, yesterday's stored total 420 MB, so today's row
				// gets 80 MB.
				long dayFlowNum = TrafficStatsUtils.getMonthTotalMobileBytes(context) - daytsList.get(0).getTotalFlowNum();
				ds.setDayFlowNum(dayFlowNum);
			} else {
				// No row for yesterday means the whole month total so far is counted as today's.
				ds.setDayFlowNum(TrafficStatsUtils.getMonthTotalMobileBytes(context));
			}
			// createOrUpdate matches on the entity id, so a repeat call either adds a row or
			// rewrites the matching one.
			dao.createOrUpdate(ds);
			// Pruning runs after each write so the table holds only the current month.
			checkAndDeleteDs();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新前一天的日统计流量信息
	 */
	public synchronized void updateDayTsAtZero() {
		try {
			QueryBuilder<DayTrafficStats, Integer> queryBuilder = dao.queryBuilder();
			// Looks two days back so the row written below is for yesterday.
			queryBuilder.where().eq("date", DateUtil.getDay(-2));
			List<DayTrafficStats> daytsList = queryBuilder.query();
			DayTrafficStats ds = new DayTrafficStats();
			ds.setDate(DateUtil.getDay(-1));
			ds.setTotalFlowNum(TrafficStatsUtils.getMonthTotalMobileBytes(context));
			if (!daytsList.isEmpty()) {
				long dayFlowNum = TrafficStatsUtils.getMonthTotalMobileBytes(context) - daytsList.get(0).getTotalFlowNum();
				// A zero or negative difference leaves the day figure at whatever the new object
				// holds by default.
				if (dayFlowNum > 0) {
					ds.setDayFlowNum(dayFlowNum);
				}
			} else {
				// No row for the day before (the month's first day): the month total so far is that day's.
				ds.setDayFlowNum(TrafficStatsUtils.getMonthTotalMobileBytes(context));
			}
			dao.createOrUpdate(ds);
			checkAndDeleteDs();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除上月及更早的流量记录，只保留本月
	 */
	public synchronized void checkAndDeleteDs() {
		try {
			DeleteBuilder<DayTrafficStats, Integer> deleteBuilder = dao
					.deleteBuilder();
			// le removes the last day of last month and everything before it; getDayTrafficStats
			// uses gt on the same boundary.
			deleteBuilder.where().le("date", DateUtil.getLastMonthLastDay());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
