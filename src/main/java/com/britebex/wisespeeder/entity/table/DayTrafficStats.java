/*
 * ORMLite row keyed by date that stores total and daily traffic. flowNum and day are display-only
 * fields with no column. Both flow setters drop values up to 104800 bytes to 0.
 */
package com.britebex.wisespeeder.entity.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;

@DatabaseTable(tableName = "dayTrafficStats")
public class DayTrafficStats {

	public void setFlowNum(long flowNum) {
	    //将流量大于约100k字节的认为是有效流量保存
		if (flowNum > 104800L)
			this.flowNum = flowNum;
		else
			this.flowNum = 0;
	}

	public long getFlowNum() {
		return flowNum;
	}

	public String getFlowNumStr() {
		return TrafficStatsUtils.getTrafficStrM(flowNum) + "M";
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}

	public String getDayStr() {
		int currentDay = DateUtil.getCurrentDay();
		// When day equals the current day of the month, the label reads "今天" (today). Otherwise it
		// is the plain number, e.g. "12".
		return day == currentDay ? "今天" : day + "";
	}

	/**
	 * Non-null primary key, so each date string maps to a single row.
	 */
	@DatabaseField(canBeNull = false, id = true)
	private String date; // 日期(uid)

	@DatabaseField()
	private long totalFlowNum; // 总流量(uid)

	@DatabaseField()
	private long dayFlowNum; // 每日流量(uid)

	private long flowNum; // 流量

	private int day; //日期
	

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getTotalFlowNum() {
		return totalFlowNum;
	}

	public void setTotalFlowNum(long totalFlowNum) {
		this.totalFlowNum = totalFlowNum;
	}

	public long getDayFlowNum() {
		return dayFlowNum;
	}

	public void setDayFlowNum(long dayFlowNum) {
	    //将日流量大于约100k字节的认为是有效流量保存
		if (dayFlowNum > 104800L)
			this.dayFlowNum = dayFlowNum;
		else
			this.dayFlowNum = 0;
	}

}
