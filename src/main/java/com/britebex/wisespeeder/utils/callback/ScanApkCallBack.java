/*
 * Moves scan events onto the Looper thread that created the object. sendStart, sendScaning and
 * sendFinish post messages that handleMessage turns into calls to the empty, overridable
 * onScanStart, onScaning and onScanFinish hooks.
 */
package com.britebex.wisespeeder.utils.callback;

import android.os.Handler;
import android.os.Message;

import com.fensadex.tools.root.common.DataappInfo;

public class ScanApkCallBack {
	
	private static final int START = 0xC8;
	private static final int FINISH = 0xC9;
	private static final int SCANING = 0xCA;

	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START:
				onScanStart();
				break;
			case FINISH:
				onScanFinish();
				break;
			case SCANING:
				// The DataappInfo given to sendScaning rides in obj and is cast back, so a null
				// argument reaches onScaning as null.
				onScaning((DataappInfo)msg.obj);
				break;
			}
		};
	};

	public void onScanStart() {

	}

	public void onScanFinish() {

	}

	public void onScaning(DataappInfo msg) {

	}

	public void sendScaning(DataappInfo msg) {
		Message m = mHandler.obtainMessage();
		m.what = SCANING;
		m.obj = msg;
		mHandler.sendMessage(m);
	}

	public void sendStart() {
		mHandler.sendEmptyMessage(START);

	}

	public void sendFinish() {
		mHandler.sendEmptyMessage(FINISH);

	}


}
