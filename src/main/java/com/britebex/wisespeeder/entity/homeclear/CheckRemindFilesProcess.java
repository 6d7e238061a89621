/*
 * A ClearProcess step that checks whether uninstalled apps left files behind and reports the
 * result. Both info strings depend on the flag set by the last doClear, so they read as "none
 * found" until doClear has run.
 */
package com.britebex.wisespeeder.entity.homeclear;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fensadex.tools.root.utils.RemainedFilesUtils;
import com.britebex.wisespeeder.activity.RemainedFilesActivity;
import com.britebex.wisespeeder.entity.homeclear.interf.ClearProcess;

public class CheckRemindFilesProcess extends ClearProcess {

	
	boolean hasRemindFiles = false;
	
	public CheckRemindFilesProcess(Context context, Handler msgHandler) {
		super(context, msgHandler);
	}

	/**
	 * Only checks; nothing is deleted here. When leftovers exist, it stores an Intent for
	 * RemainedFilesActivity in the inherited action field.
	 */
	@Override
	protected void doClear() {
		hasRemindFiles = RemainedFilesUtils.hasRemainedFiles(context);
		if (hasRemindFiles) {
			action = new Intent(context, RemainedFilesActivity.class);
		}
	}

	@Override
	public float getScore() {
		return 0;
	}

	@Override
	public String getCleanInfo() {
		return hasRemindFiles ? "发现卸载残留文件" : "未发现卸载残留垃圾";
	}

	@Override
	public String getDiffCleanInfo() {
		return hasRemindFiles ? "去清理" : "";
	}

}
