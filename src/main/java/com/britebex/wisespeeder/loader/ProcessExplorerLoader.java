/*
 * Gathers user processes from ProcessUtils and merges them into one MemoryProcessInfo per package
 * that holds all its PIDs. Entries that ClearUtil allows to be killed are split into a selected
 * can-kill group and an exclude-list group. Each such entry's memory use is summed from
 * ActivityManager's per-process PSS figures. With a context, the result holds the can-kill group
 * first and the exclude group second; without one, it is empty.
 */
package com.britebex.wisespeeder.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.fensadex.devlib.base.BaseLoader;
import com.fensadex.tools.root.common.MemProcessInfo;
import com.fensadex.tools.root.utils.ProcessUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.entity.MemProcessInfoGroup;
import com.britebex.wisespeeder.entity.MemoryProcessInfo;
import com.britebex.wisespeeder.utils.ClearUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内存清理对象
 *
 */

public class ProcessExplorerLoader extends BaseLoader<MemProcessInfoGroup> {


    public ProcessExplorerLoader(Context context) {
        super(context);
    }

    /**
     * 获取内存占用信息
     *
     */
    @Override
    public List<MemProcessInfoGroup> loadInBackground() {
        List<MemProcessInfoGroup> processInfos = new ArrayList<>();
        if (getContext() != null) {
            List<MemProcessInfo> userInfos = ProcessUtils.getUserProcessList(getContext());
            List<MemoryProcessInfo> excludeInfos = new ArrayList<>();
            List<MemoryProcessInfo> canKillInfos = new ArrayList<>();
            List<MemoryProcessInfo> runningInfos = new ArrayList<>();
            // Keyed by package name, so several processes of one app collapse into a single entry.
            Map<String, MemoryProcessInfo> pMap = new HashMap<>();

            if (null != userInfos) {
                for (MemProcessInfo pInfo : userInfos) {
                    if (pMap.containsKey(pInfo.packageName)) {
                        MemoryProcessInfo mInfo = pMap.get(pInfo.packageName);
                        // The PID array grows by one for each extra process; for example, PIDs
                        // {101} plus PID 205 becomes {101, 205}.
                        int[] pids = new int[mInfo.PIDs.length + 1];
                        for (int i = 0; i < mInfo.PIDs.length; i++) {
                            pids[i] = mInfo.PIDs[i];
                        }
                        pids[mInfo.PIDs.length] = pInfo.PID;
                        mInfo.PIDs = pids;
                    } else {
                        // The first process seen for a package supplies its appInfo, position and
                        // name; later processes add only their PID.
                        MemoryProcessInfo mInfo = new MemoryProcessInfo();
                        mInfo.packageName = pInfo.packageName;
                        mInfo.appInfo = pInfo.appInfo;
                        mInfo.position = pInfo.position;
                        mInfo.NAME = pInfo.packageName;
                        mInfo.PIDs = new int[1];
                        mInfo.PIDs[0] = pInfo.PID;
                        pMap.put(pInfo.packageName, mInfo);
                    }
                }
                Collection<MemoryProcessInfo> allInfos = pMap.values();
                ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Entries with no appInfo, or that ClearUtil.isCanKillNotContainExcludeList
                // rejects, go into neither group.
                for (MemoryProcessInfo info : allInfos) {
                    if (info.appInfo != null &&
                            ClearUtil.isCanKillNotContainExcludeList(getContext(), info)) {
                        // One query covers every PID of the package, and getMemoryUsed sums the
                        // results.
                        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(info.PIDs);
                        if (ClearUtil.isInExcludeList(getContext(), info)) {
                            excludeInfos.add(info);
                        } else {
                            // Killable entries start selected, while the selected flag of excluded
                            // entries is not set here.
                            info.selected = true;
                            canKillInfos.add(info);
                        }
                        // When the memory query returns null, memoryUsed is left unchanged.
                        if (null != memoryInfos) {
                            info.memoryUsed = getMemoryUsed(memoryInfos);
                        }
                    }
                }
            }

            // The groups are built even when userInfos is null, so in that case both come back
            // empty.
            MemProcessInfoGroup excludeGroup = new MemProcessInfoGroup();
            MemProcessInfoGroup canKillGroup = new MemProcessInfoGroup();
            canKillGroup.setGroupName(getContext().getString(R.string.can_kill_process));
            excludeGroup.setGroupName(getContext().getString(R.string.exclude_list));

            canKillGroup.setChildInfos(canKillInfos);
            excludeGroup.setChildInfos(excludeInfos);

            processInfos.add(canKillGroup);
            processInfos.add(excludeGroup);
        }
        return processInfos;
    }

    /**
     * 获取内存占用情况
     *
     */
    private long getMemoryUsed(Debug.MemoryInfo[] infos) {
        // Dalvik, native and other PSS are added for each process. For example, two processes of
        // 3000+1000+500 and 2000+0+500 KB give 7000 KB.
        long used = 0;
        for (int i = 0; i < infos.length; i++) {
            used = used + infos[i].dalvikPss + infos[i].nativePss
                    + infos[i].otherPss;
        }
        // 此时used的单位为KB，因此对used进行单位转换
        return used * 1024;
    }
}
