/*
 * Sorts every installed package except this app into a system group at level 0 or a third-party
 * group at level 1, based on where its APK lives. Each package becomes an unselected CompInfoChild
 * that holds its PackageInfo. The third-party group is returned first.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fensadex.devlib.base.BaseLoader;
import com.britebex.wisespeeder.entity.ComInfoGroup;
import com.britebex.wisespeeder.entity.CompInfoChild;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件搜索对象generater
 *
 *
 */
public class CompLoader extends BaseLoader<ComInfoGroup> {

	public CompLoader(Context context) {
		super(context);
	}

	/**
	 * 获取包级组件信息
	 *
	 */
	@Override
	public List<ComInfoGroup> loadInBackground() {

		List<ComInfoGroup> list = new ArrayList<>();

		List<PackageInfo> infos = getContext().getPackageManager()
                .getInstalledPackages(0);

		// Both groups get empty child lists up front, so both are returned even when no package
		// falls into one of them.
		ComInfoGroup level0Group = new ComInfoGroup();
		ComInfoGroup level1Group = new ComInfoGroup();
		level0Group.setGroupName("系统应用");
		level0Group.setLevel(0);
		level0Group.setChildInfos(new ArrayList<CompInfoChild>());

		level1Group.setGroupName("第三方应用");
		level1Group.setLevel(1);
		level1Group.setChildInfos(new ArrayList<CompInfoChild>());

		if (getContext() != null) {
			// Any exception ends the scan, and the groups keep whatever was added before it.
			try {
				for (PackageInfo info : infos) {
					if (!info.packageName.equals(getContext().getPackageName())) {
                        CompInfoChild groupChild = new CompInfoChild();
                        groupChild.selected = false;
                        groupChild.pInfo = info;

						// A sourceDir containing /system/app/, /system/priv-app/ or
						// /system/framework/ marks a system package. For example,
						// /data/app/x/base.apk goes to the third-party group.
						if (info.applicationInfo.sourceDir.contains("/system/app/")
								|| info.applicationInfo.sourceDir
										.contains("/system/priv-app/")
								|| info.applicationInfo.sourceDir
										.contains("/system/framework/")) {
							level0Group.getChildInfos().add(groupChild);
						} else {
							level1Group.getChildInfos().add(groupChild);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		// The order added here sets the display order: third-party apps first, system apps second.
		list.add(level1Group);
		list.add(level0Group);

		return list;
	}

}
