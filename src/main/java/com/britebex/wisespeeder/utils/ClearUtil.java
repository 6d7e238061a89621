/*
 * Kills background processes, frees memory and app caches, and scores the device state from memory
 * use and a rubbish count. Per-process kills go through isCanKill, which spares names on the
 * exclude list, this app, the foreground package and names containing either of two package
 * prefixes. The list-based kills do not check it, so their callers must filter first. Root-only
 * steps are gated by MemoryUtil.hasRooted, and the combined entry points catch and log exceptions
 * instead of throwing.
 */
package com.britebex.wisespeeder.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.fensadex.tools.noroot.MemoryUtilsNR;
import com.fensadex.tools.root.common.MemProcessInfo;
import com.fensadex.tools.root.utils.ApkUtils;
import com.fensadex.tools.root.utils.CacheUtils;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.fensadex.tools.root.utils.MemoryUtils;
import com.fensadex.tools.root.utils.ProcessUtils;
import com.britebex.wisespeeder.common.Logging;
import com.britebex.wisespeeder.entity.MemoryProcessInfo;

import java.util.List;

public class ClearUtil {

    /**
     * 清理内存
     *
     * @param ctx
     */
    public static void doMemoryClean(Context ctx) {

        // The non-root cleanup runs first on every call. Killing by PID and dropping caches need
        // root, so they run only on rooted devices. Any exception stops the remaining steps and is
        // only logged.
        try {
            MemoryUtilsNR.cleanMemory(ctx);
            if (MemoryUtil.hasRooted()) {
                doKillProcT(ctx);
                doDropCacheT();
            }
        } catch (Exception e) {
            Log.e("ClearUtil", "execute doClean error " + e.getMessage());
        }
    }

    // 杀进程
    public static void doKillProcT(Context ctx) {
        // A null or empty list means there is nothing to kill, so it returns early.
        List<MemProcessInfo> listMemProcessAll = ProcessUtils.getUserProcessList(ctx);
        if (listMemProcessAll == null || listMemProcessAll.size() == 0) {
            return;
        }
        for (MemProcessInfo mp : listMemProcessAll) {
            doKillProcess(ctx, mp);
        }
    }

    public static void killProcess(Context ctx, MemProcessInfo mp) {
        try {
            // Both kill paths run, first the ActivityManager request by name and then the PID
            // kill, and each one checks isCanKill on its own.
            doKillProcessNR(ctx, mp);
            doKillProcess(ctx, mp);
        } catch (Exception e) {
            Logging.e("ClearUtil", "execute killProcess error " + e.getMessage());
        }
    }

    // 杀掉进程
    public static void doKillProcess(Context ctx, MemProcessInfo mp) {
        // Entries with no appInfo are left alone by this path.
        if (mp.appInfo == null) {
            return;
        }
        if (isCanKill(ctx, mp)) {
            MemoryUtils.killProcess(mp.PID);
        }
    }

    public static void doKillProcessNR(Context ctx, MemProcessInfo mp) {
        if (mp.appInfo == null) {
            return;
        }
        if (isCanKill(ctx, mp)) {
            ActivityManager activityManager = (ActivityManager) ctx
                    .getSystemService(ctx.ACTIVITY_SERVICE);
            // killBackgroundProcesses takes a package name, so the process NAME is passed as one
            // here.
            activityManager.killBackgroundProcesses(mp.NAME);
        }
    }

    public static void killProcesses(Context ctx, List<MemoryProcessInfo> plist) {
        try {
            doKillProcessesNR(ctx, plist);
            // Unlike killProcess, no isCanKill check applies here: every package and every PID in
            // the list is targeted.
            doKillProcesses(ctx, plist);
        } catch (Exception e) {
            Logging.e("ClearUtil", "execute killProcess error " + e.getMessage());
        }
    }

    // 杀掉进程
    public static void doKillProcesses(Context ctx,
                                       List<MemoryProcessInfo> plist) {
        if (plist == null) {
            return;
        }
        for (MemoryProcessInfo mp : plist) {
            // One entry may hold several PIDs, and each is killed in turn.
            for (int i = 0; i < mp.PIDs.length; i++) {
                MemoryUtils.killProcess(mp.PIDs[i]);
            }
        }
    }

    public static void doKillProcessesNR(Context ctx,
                                         List<MemoryProcessInfo> plist) {
        ActivityManager activityManager = (ActivityManager) ctx
                .getSystemService(ctx.ACTIVITY_SERVICE);
        if (plist == null) {
            return;
        }
        for (MemoryProcessInfo mp : plist) {
            // Asks the system to kill background processes by package name rather than by PID.
            activityManager.killBackgroundProcesses(mp.packageName);
        }
    }

    /**
     * 判断是那些进程不能杀
     *
     * @return
     */
    public static boolean isCanKill(Context ctx,
                                    MemProcessInfo ri) {
        // 要排除黑名单，不杀
        return MemorySpecialList.inExcludeList(ri.NAME) == -1
                && !ri.NAME.equals(ctx.getPackageName())
                && !ri.NAME.equals(ApkUtils.getTopPackage(ctx))
                && !ri.NAME.toLowerCase().contains("com.britebex")
                && !ri.NAME.toLowerCase().contains("com.wisebase");
    }

    /**
     * Runs the same checks as isCanKill on the list-based process type, but asks isExcludeLocked
     * instead of inExcludeList. The prefix tests lowercase the name, so they match regardless of
     * case.
     */
    public static boolean isCanKillNotContainExcludeList(Context ctx,
                                                         MemoryProcessInfo ri) {
        // 要排除黑名单，不杀
        return !MemorySpecialList.isExcludeLocked(ri.NAME)
                && !ri.NAME.equals(ctx.getPackageName())
                && !ri.NAME.equals(ApkUtils.getTopPackage(ctx))
                && !ri.NAME.toLowerCase().contains("com.britebex")
                && !ri.NAME.toLowerCase().contains("com.wisebase");
    }

    /**
     * True when inExcludeList finds the name, that is, when it returns anything other than -1.
     */
    public static boolean isInExcludeList(Context ctx,
                                          MemoryProcessInfo ri) {
        // 要排除黑名单，不杀
        return MemorySpecialList.inExcludeList(ri.NAME) != -1;
    }

    /**
     * Dropping cache
     */
    public static void doDropCacheT() {
        MemoryUtils.dropCache();
    }

    /**
     * 清理应用缓存
     */
    public static void cleanAllCache() {
        try {
            // Cache cleaning needs root, so unrooted devices skip it without any message.
            if (MemoryUtil.hasRooted()) {
                CacheUtils.cleanAllCache();
            }
        } catch (Exception e) {
            Logging.e("ClearUtil", e.getMessage());
        }
    }

    /**
     * The score starts at 10. It loses a tenth of a point per unit of memoryOccupy above the
     * threshold and a hundredth per unit of rubbish, and is floored at 0. Example, unrooted with
     * 80 and 250: 10 - (80-50)/10 - 2.5 = 4.5. Rooted, the threshold is 70, which gives 6.5.
     */
    public static float calculateScore(int memoryOccupy, float rubbishCount) {
        Logging.e("memoryOccupy:" + memoryOccupy + " rubbishCount:" + rubbishCount);
        float score = 10;
        int memoryCalCritical = 50;
        if (MemoryUtil.hasRooted()) {
            memoryCalCritical = 70;
        }
        if (memoryOccupy > memoryCalCritical) {
            score -= ((memoryOccupy - memoryCalCritical) / 10f);
        }
        score -= (rubbishCount / 100f);

        // Only the lower bound is clamped, so the result stays within 0..10 only for non-negative
        // inputs.
        if (score < 0) {
            score = 0;
        }
        return score;
    }
}
