/*
 * Keeps per-app traffic rows in the AppTrafficStatsInfo table through an ORMLite Dao taken from
 * the shared Ormlite helper. Callers read rows sorted by month total, write collected rows back,
 * and run the date checks that zero the day or month counters once the period has changed. Every
 * write method is synchronized on the DAO instance, so only calls made through the same instance
 * are serialized. All SQL errors are printed and swallowed.
 */
package com.britebex.wisespeeder.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.britebex.wisespeeder.database.Ormlite;
import com.britebex.wisespeeder.entity.table.AppTrafficStatsInfo;
import com.britebex.wisespeeder.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppTrafficStatsInfoDao {
	
	private Context context;
	/**
	 * Null if the constructor's lookup threw; the other methods then have no Dao to use.
	 */
	private Dao<AppTrafficStatsInfo, Integer> dao;
	
	public AppTrafficStatsInfoDao(Context context) {
		this.context = context;
		try {
			// An SQLException here is only printed, so the object is still built.
			dao = Ormlite.getHelper().getDao(AppTrafficStatsInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 获取流量信息
	 */
	public List<AppTrafficStatsInfo> getAppTrafficStats() {
		// Starts as an empty list so a failed query returns an empty list, not null.
		List<AppTrafficStatsInfo> result = new ArrayList<AppTrafficStatsInfo>();
		try {
			QueryBuilder<AppTrafficStatsInfo, Integer> queryBuilder = dao.queryBuilder();
			// false means descending: the app with the largest month total comes first.
			queryBuilder.orderBy("totalFlowNum", false);
			result = queryBuilder.query();
 		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 更新流量
	 * 
	 * @param updateAppTsInfos
	 */
	public synchronized void updateAppTsInfos(List<AppTrafficStatsInfo> updateAppTsInfos) {
		try {
			// Each row is inserted or updated by its id; an exception stops the loop, so rows
			// after the failing one are not written.
			for (AppTrafficStatsInfo info : updateAppTsInfos) {
				dao.createOrUpdate(info);
 			}
 		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查并更新日流量信息
	 */
	public synchronized void checkAndUpdateAppTsDay() {
		try {
			String todayStr = DateUtil.getDay(0);
			// One UPDATE statement covers every row whose date differs from today, so a second
			// call on the same day changes nothing.
			UpdateBuilder<AppTrafficStatsInfo, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().ne("date", todayStr);
			updateBuilder.updateColumnValue("date", todayStr);
			// 修改流量为0
			updateBuilder.updateColumnValue("dayFlowNum", 0);
			updateBuilder.update();
 		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查并更新月流量信息
	 */
	public synchronized void checkAndUpdateAppTsMonth() {
		try {
			int month = DateUtil.getCurrentMonth();
			UpdateBuilder<AppTrafficStatsInfo, Integer> updateBuilder = dao.updateBuilder();
			// Same pattern as the day check: rows from another month get the current month and a
			// zero month total.
			updateBuilder.where().ne("month", month);
			updateBuilder.updateColumnValue("month", month);
			updateBuilder.updateColumnValue("totalFlowNum", 0);
			updateBuilder.update();
 		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置旧的流量记录信息
	 */
	public synchronized void clearLastTotalBytes() {
		try {
			UpdateBuilder<AppTrafficStatsInfo, Integer> updateBuilder = dao.updateBuilder();
			// Touches only rows that still hold a non-zero previous byte count.
			updateBuilder.where().ne("lastTotalBytes", 0);
			updateBuilder.updateColumnValue("lastTotalBytes", 0);
			updateBuilder.update();
 		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
