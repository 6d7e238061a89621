/*
 * Reads memory information, preferring the root-based reader on rooted devices and falling back to
 * the non-root reader when that returns null.
 */
package com.britebex.wisespeeder.utils;

import android.content.Context;

import com.fensadex.command.RootUtils;
import com.fensadex.tools.noroot.MemoryUtilsNR;
import com.fensadex.tools.root.common.MemoryInfo;
import com.fensadex.tools.root.utils.MemoryUtils;
import com.britebex.wisespeeder.common.Logging;
import com.britebex.wisespeeder.system.WiseApplication;

public class MemoryUtil {
	public static MemoryInfo getMemoryInfo(Context context){
        MemoryInfo memory = null;
		if(hasRooted()){
			Logging.e("MemoryUtil","Rooted");
			memory = MemoryUtils.getMemoryInfo();
			if(memory==null){
				memory = MemoryUtilsNR.getMemoryInfo(context);
			}
		}else{
			Logging.e("MemoryUtil","NoRooted");
			memory = MemoryUtilsNR.getMemoryInfo(context);
		}
        return memory;
	}
	
	 public static boolean hasRooted() {
        // Initialises the root helper with the application on every call before asking; only a
        // result of 2 counts as rooted.
        RootUtils.init(WiseApplication.getApplication());
	     return RootUtils.hasRoot() == 2;
	 }
	 
}
