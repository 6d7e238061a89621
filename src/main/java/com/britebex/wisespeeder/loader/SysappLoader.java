/*
 * Sorts the device's system apps into three groups for a loader. It fetches them through ApkUtils,
 * skips any entry whose info is null, and places each one by its level field. The result always
 * holds the three groups in the order normal, ice, stop, even when the context is null and every
 * group is empty.
 */
package com.britebex.wisespeeder.loader;

import android.content.Context;

import com.fensadex.devlib.base.BaseLoader;
import com.fensadex.tools.root.common.SysappInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.britebex.wisespeeder.entity.SysappInfoGroup;

import java.util.ArrayList;
import java.util.List;

public class SysappLoader extends BaseLoader<SysappInfoGroup> {

	public SysappLoader(Context context) {
		super(context);
	}

	@Override
	public List<SysappInfoGroup> loadInBackground() {
		List<SysappInfoGroup> list = new ArrayList<SysappInfoGroup>();

		SysappInfoGroup stop = new SysappInfoGroup();
		stop.setGroupName("危险卸载");
		stop.setLevel(0);
		stop.setSysappInfos(new ArrayList<SysappInfo>());

		SysappInfoGroup normal = new SysappInfoGroup();
		normal.setGroupName("可以卸载");
		normal.setLevel(1);
		normal.setSysappInfos(new ArrayList<SysappInfo>());

		SysappInfoGroup ice = new SysappInfoGroup();
		ice.setGroupName("手动卸载");
		ice.setLevel(2);
		ice.setSysappInfos(new ArrayList<SysappInfo>());

		if (getContext() != null) {
			List<SysappInfo> infos = ApkUtils.getSystemApps(getContext());
			for (SysappInfo info : infos) {
				if (info.info != null) {
					// Level 0 goes to stop and 2 goes to ice. Every other value, such as 1 or 5,
					// falls through to normal.
					if (info.level == 0) {
						stop.getSysappInfos().add(info);
					} else if (info.level == 2) {
						ice.getSysappInfos().add(info);
					} else {
						normal.getSysappInfos().add(info);
					}
				}
			}
		}

		// 最后组装数据
		list.add(normal);
		list.add(ice);
		list.add(stop);
		return list;
	}

}
