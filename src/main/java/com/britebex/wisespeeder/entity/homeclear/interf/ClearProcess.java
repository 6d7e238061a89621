/*
 * Abstract base for a cleaning task that runs on a worker thread and reports to a UI Handler.
 * doCleanInBackGround sends START_CLEAR_PROCESS, runs the subclass's doClear, posts the cleared
 * flag, then sends COMPLETE_CLEAR_PROCESS. Because the post and the COMPLETE message go through
 * the same handler queue in that order, the flag is already true when COMPLETE is handled. A
 * Handler must be supplied, through the constructor or setmHandler, before a clean starts.
 */
package com.britebex.wisespeeder.entity.homeclear.interf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 描述任务接口
 * 
 * 
 */
public abstract class ClearProcess {

	public static final int START_CLEAR_PROCESS = 101;

	public static final int COMPLETE_CLEAR_PROCESS = 102;

	protected Handler mHandler; // 处理UI消息

	protected Context context;

	protected boolean isCleared; // 是否已经进行清理

	protected Intent action; // 如果需要点击后有些动作则设置改动作

	/**
	 * Score returned by the previous getDiffScore call. It starts at 0, so the first call returns
	 * the whole score.
	 */
	private float preSocre;

	public ClearProcess(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
	}

	/**
	 * 完成任务逻辑，实现的时候就写任务的业务逻辑
	 */
	protected abstract void doClear();

	/**
	 * 在后台线程运行当前的任务
	 */
	public void doCleanInBackGround() {
		new Thread() {
			public void run() {
				// Sent from the worker thread before doClear runs, so the UI can show progress
				// first.
				mHandler.sendEmptyMessage(START_CLEAR_PROCESS);
				doClear();
				// Set on the UI thread: the detail list's row count reads it during layout.
				mHandler.post(new Runnable() {
					public void run() {
						setCleared(true);
					}
				});
				mHandler.sendEmptyMessage(COMPLETE_CLEAR_PROCESS);
			}
		}.start();
	}

	/**
	 * 获取评分
	 */
	public abstract float getScore();

	/**
	 * 获取清理信息
	 */
	public abstract String getCleanInfo();

	public abstract String getDiffCleanInfo();

	/**
	 * 获取本次得分与上次得分的差值
	 */
	public float getDiffScore() {
		float score = getScore();
		// Worked example: previous 60, current 75 gives 15, and 75 is stored. An immediate second
		// call returns 0.
		float diffScore = score - preSocre;
		preSocre = score;
		return diffScore;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public boolean isCleared() {
		return isCleared;
	}

	public void setCleared(boolean isCleared) {
		this.isCleared = isCleared;
	}

	public void setAction(Intent action) {
		this.action = action;
	}

	public Intent getAction() {
		return action;
	}

}
