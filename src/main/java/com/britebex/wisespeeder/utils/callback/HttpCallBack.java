/*
 * Relays events from any thread to the Looper thread that created the object. Each send method
 * posts a message to mHandler, and its handleMessage calls the matching hook, which callers
 * override because the hooks here are empty. The no-argument Handler binds to the constructing
 * thread's Looper, so an instance must be built on a thread that has one.
 */
package com.britebex.wisespeeder.utils.callback;

import android.os.Handler;
import android.os.Message;

public class HttpCallBack {
	
	/**
	 * These codes only need to differ from each other inside this handler.
	 */
	private static final int START = 0xC8;
	private static final int ERROR = 0xC9;
	private static final int SUCCESS = 0xCA;
	private static final int PROGRESS = 0xCB;
	
	
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START:
				onStart();
				break;
			case ERROR:
				// Errors carry no detail: the hook always receives the same fixed string.
				onError("\u4e0b\u8f7d\u51fa\u9519");
				break;
			case SUCCESS:
				onSuccess();
				break;
			case PROGRESS:
				// The progress value travels in arg1, as set by sendProgress.
				progress(msg.arg1);
				break;
			}
		};
	};
	
	public void onStart(){
		
	}
	
	public void onError(String msg){
		
	}
	
	public void onSuccess(){
		
	}
	
	public void progress(int progress){
		
	}
	
	public void sendProgress(int progress){
		Message m = mHandler.obtainMessage();
		m.what = PROGRESS;
		m.arg1 = progress;
		mHandler.sendMessage(m);
	}

	public void sendStart(){
		mHandler.sendEmptyMessage(START);
	}
	
	public void sendError(){
		mHandler.sendEmptyMessage(ERROR);
		
	}
	
	public  void sendSuccess(){
		mHandler.sendEmptyMessage(SUCCESS);
		
	}
}
