/*
 * ORMLite table holding one row of traffic counters per package: running total, daily flow, the
 * date and month they belong to, and the baseline total used for daily figures.
 */
package com.britebex.wisespeeder.entity.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensadex.tools.root.common.IptablePackageInfo;

/**
 * 应用每日流量信息表
 * 
 * 
 * 
 */

@DatabaseTable(tableName = "appTrafficStatsInfo")
public class AppTrafficStatsInfo {

	@DatabaseField()
	private long lastTotalBytes;// 零点的时候的总流量记录，用于每日流量

	@DatabaseField()
	private long totalFlowNum; // 总流量(uid)

	@DatabaseField()
	private long dayFlowNum; // 每日流量(uid)

	@DatabaseField()
	private String date; // 日期(uid)

	@DatabaseField()
	private int month; // 当前月，用于判断跨月(uid)

	/**
	 * Primary key, so there is one row per package name, and saving an existing name replaces that
	 * row.
	 */
	@DatabaseField(id = true)
	private String packageName; // 包名(uid)

	public IptablePackageInfo ipPackageInfo;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setDayFlowNum(long dayFlowNum) {
		this.dayFlowNum = dayFlowNum;
	}

	public long getDayFlowNum() {
		return dayFlowNum;
	}

	public void setTotalFlowNum(long totalFlowNum) {
		this.totalFlowNum = totalFlowNum;
	}

	public long getTotalFlowNum() {
		return totalFlowNum;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getMonth() {
		return month;
	}

	public void setLastTotalBytes(long lastTotalBytes) {
		this.lastTotalBytes = lastTotalBytes;
	}

	public long getLastTotalBytes() {
		return lastTotalBytes;
	}


}
