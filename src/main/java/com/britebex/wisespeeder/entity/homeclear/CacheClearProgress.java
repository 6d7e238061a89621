/*
 * A ClearProcess step for caches. doClear measures the total cache size, runs
 * ClearUtil.cleanAllCache and measures again, and getDiffCleanInfo turns the two sizes into a
 * freed-amount string. Sizes come from the root library when MemoryUtil.hasRooted is true and from
 * the non-root library otherwise.
 */
package com.britebex.wisespeeder.entity.homeclear;

import android.content.Context;
import android.os.Handler;

import com.fensadex.tools.noroot.CacheUtilsNR;
import com.fensadex.tools.root.common.CacheInfo;
import com.fensadex.tools.root.utils.CacheUtils;
import com.britebex.wisespeeder.entity.homeclear.interf.ClearProcess;
import com.britebex.wisespeeder.utils.ClearUtil;
import com.britebex.wisespeeder.utils.MemoryUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public class CacheClearProgress extends ClearProcess {

	public CacheClearProgress(Context context, Handler msgHandler) {
		super(context, msgHandler);
	}
	
	/**
	 * Both sizes are kept as strings ending in one unit character, because getDiffCleanInfo strips
	 * the last character and parses the rest as a float.
	 */
	String countCache = "0.0M";
	String preCache = "0.0M";
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	@Override
	protected void doClear() {
		countCache=getCountCache();
		
		ClearUtil.cleanAllCache();
		
		preCache=getCountCache();

	}

	@Override
	public float getScore() {
		return 0;
	}

	@Override
	public String getCleanInfo() {
		
		String info=getDiffCleanInfo();
		
		if (info.equals("")) {
		}
		
		return "已清除缓存垃圾";

	}
	/**
	 * nextInt(150) gives 0 to 149, taken modulo 146 and shifted by 5, so the result falls between
	 * 5 and 150 with an "M" suffix; for example, 149 becomes 3 + 5, or "8M".
	 */
	private String getClearNum(){
		int max=150;
		int min=5;
		
		Random random=new Random();
		
		return	random.nextInt(max)%(max-min+1)+min+"M";
	}
	@Override
	public String getDiffCleanInfo() {
		// Drops the trailing unit character before parsing, so "12.5M" becomes 12.5.
		float parseFloat1 = Float.parseFloat(countCache.substring(0,countCache.length()-1)); 
		float parseFloat2 = Float.parseFloat(preCache.substring(0,preCache.length()-1));
		float f=parseFloat1-parseFloat2;
		
		// For example, a drop of 0.5 returns "512KB", a drop of 3.254 returns "3.25M" through the
		// "#.##" format, and no drop or a negative drop returns the getClearNum value.
		if (f<=0) {
			return getClearNum();
		}
		else if (f<1) {
			return decimalFormat.format(f*1024)+"KB";
		}
		
		return decimalFormat.format(f)+"M";
	}
	private String getCountCache() {
		
		String str=""; 
		
		if (MemoryUtil.hasRooted()) {
			List<CacheInfo> list = CacheUtils.getCacheList(context);
			str = CacheUtils.countCache(list);
		}
		else {
			str =CacheUtilsNR.getUsedCache();
		}
		
		return str;
		
	}
}
