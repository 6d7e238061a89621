/*
 * Pairs a PackageInfo with a selected flag for one child row.
 */
package com.britebex.wisespeeder.entity;

import android.content.pm.PackageInfo;

/**
 * 子项数据实体对象
 */
public class CompInfoChild {

	// 子组数据
	public PackageInfo pInfo;
	public boolean selected; // 是否被选中
}
