/*
 * Holds one group for a grouped list: a name, an int level and the CompInfoChild items under it.
 */
package com.britebex.wisespeeder.entity;

import java.util.List;

/**
 * 父组数据实体对象
 */
public class ComInfoGroup {

	// 组名
	private String groupName;

	// 前面的图标显示
	private int level;
	
	private List<CompInfoChild> childInfos;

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

	public void setChildInfos(List<CompInfoChild> childInfos) {
		this.childInfos = childInfos;
	}

	public List<CompInfoChild> getChildInfos() {
		return childInfos;
	}

	/**
	 * Reports zero when no child list has been set, so callers need not check for null.
	 */
	public int getChildSize() {
		return childInfos != null ? childInfos.size() : 0;
	}

}
