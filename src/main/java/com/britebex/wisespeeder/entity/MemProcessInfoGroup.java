/*
 * Holds one named group of MemoryProcessInfo children for a grouped process list. getChildSize
 * returns zero instead of failing when no child list has been set.
 */
package com.britebex.wisespeeder.entity;

import java.util.List;

/**
 * 父组数据实体对象
 */
public class MemProcessInfoGroup {

	// 组名
	private String groupName;

	private List<MemoryProcessInfo> childInfos;

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setChildInfos(List<MemoryProcessInfo> childInfos) {
		this.childInfos = childInfos;
	}

	public List<MemoryProcessInfo> getChildInfos() {
		return childInfos;
	}

	public int getChildSize() {
		return childInfos != null ? childInfos.size() : 0;
	}
}
