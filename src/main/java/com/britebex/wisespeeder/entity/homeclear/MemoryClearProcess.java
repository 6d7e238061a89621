/*
 * A ClearProcess step for memory. doClear reads used memory, runs ClearUtil.doMemoryClean and
 * reads it again, then getDiffCleanInfo reports the drop and getCleanInfo picks its message from
 * whether that drop is empty. getScore does not use these readings; it reads current usage on each
 * call.
 */
package com.britebex.wisespeeder.entity.homeclear;

import android.content.Context;
import android.os.Handler;

import com.fensadex.tools.root.common.MemoryInfo;
import com.britebex.wisespeeder.entity.homeclear.interf.ClearProcess;
import com.britebex.wisespeeder.utils.ClearUtil;
import com.britebex.wisespeeder.utils.MemoryUtil;

public class MemoryClearProcess extends ClearProcess{

	public MemoryClearProcess(Context context, Handler msgHandler) {
		super(context, msgHandler);
	}
	
	private long memUsed;
	private long preUsed;
	@Override
	protected void doClear() {
		
		memUsed=getMemoryUsed();
		
		ClearUtil.doMemoryClean(context);
		
		preUsed=getMemoryUsed();

	}

	/**
	 * The score is (usage percent − threshold) / 10, where the threshold is 50, or 65 when rooted.
	 * For example, 70% used gives 2.0 unrooted and 0.5 rooted, and a null MemoryInfo gives a ratio
	 * of 0, or −5.0 unrooted.
	 */
	@Override
	public float getScore() {
		int memoryCalCritical = 50;
		if (MemoryUtil.hasRooted()) {
			memoryCalCritical=65;
		}
		
		MemoryInfo mInfo = MemoryUtil.getMemoryInfo(context);
		int memoryRatio = 0;
		if (mInfo != null) {
			memoryRatio = (int)((float)mInfo.Used / mInfo.Total * 100);
		}
		return (memoryRatio - memoryCalCritical) / 10f;

	}

	@Override
	public String getCleanInfo() {
		
		if (getDiffCleanInfo().equals("")) {
			return "未发现可优化内存";
		}
		return "释放内存空间";

	}

	@Override
	public String getDiffCleanInfo() {
		// Subtracts the reading after cleaning from the reading before it; a drop of zero or less
		// returns "", which getCleanInfo treats as nothing to optimize.
		long l=memUsed-preUsed;

		if (l<=0) {
			return "";
		}
		
		return l+"M";
	}
	/**
	 * Returns 0 when MemoryUtil provides no info, so a failed reading on both sides shows as no
	 * drop.
	 */
	private long getMemoryUsed() {
		long used = 0;
		MemoryInfo mInfo = MemoryUtil.getMemoryInfo(context);
		if (mInfo != null) {
			used=mInfo.Used;
		}
		return used;
	}
}
