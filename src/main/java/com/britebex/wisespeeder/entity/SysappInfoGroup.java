/*
 * Bean that groups a list of SysappInfo entries under a name and a level. Its only logic is
 * getChildSize.
 */
package com.britebex.wisespeeder.entity;

import com.fensadex.tools.root.common.SysappInfo;

import java.util.List;

//系统分组组件
public class SysappInfoGroup {

	private String groupName;
	private int level;
	private List<SysappInfo> sysappInfos;

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setSysappInfos(List<SysappInfo> sysappInfos) {
		this.sysappInfos = sysappInfos;
	}

	public List<SysappInfo> getSysappInfos() {
		return sysappInfos;
	}
	
	/**
	 * Returns 0 when no list has been set, so a group can be sized before setSysappInfos is
	 * called.
	 */
	public int getChildSize() {
		return sysappInfos != null ? sysappInfos.size() : 0;
	}

}
