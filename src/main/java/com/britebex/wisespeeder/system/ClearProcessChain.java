/*
 * Holds one shared, lazily built list of clean-up steps, in the order cache, memory, then the
 * remind-files check.
 */
package com.britebex.wisespeeder.system;

import android.content.Context;
import android.os.Handler;

import com.britebex.wisespeeder.entity.homeclear.CacheClearProgress;
import com.britebex.wisespeeder.entity.homeclear.CheckRemindFilesProcess;
import com.britebex.wisespeeder.entity.homeclear.MemoryClearProcess;
import com.britebex.wisespeeder.entity.homeclear.interf.ClearProcess;

import java.util.ArrayList;
import java.util.List;

public class ClearProcessChain {

	public static List<ClearProcess> clearProcessChain = new ArrayList<ClearProcess>();

	/**
	 * The list is built under a lock only when empty, so the first call's context and handler are
	 * kept and later arguments are ignored until release(). Callers get the shared list itself.
	 */
	public static List<ClearProcess> getDefaultProcessChain(Context ctx,
			Handler handler) {
		synchronized (clearProcessChain) {
			if (clearProcessChain.isEmpty()) {
				ClearProcess cache = new CacheClearProgress(ctx,
						handler);
				ClearProcess memory = new MemoryClearProcess(ctx, handler);

				ClearProcess remindFiles = new CheckRemindFilesProcess(ctx, handler);

				clearProcessChain.add(cache);
				clearProcessChain.add(memory);

				clearProcessChain.add(remindFiles);

			}
		}
		return clearProcessChain;
	}

	/**
	 * Resets each step's cleared flag and action so the same chain can run again without being
	 * rebuilt.
	 */
	public static void initChain() {
		for (ClearProcess cp : clearProcessChain) {
			cp.setCleared(false);
			cp.setAction(null);
		}
	}

	public static void release() {
		clearProcessChain.clear();
	}
}
