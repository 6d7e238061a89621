/*
 * Relays download events to the thread that created the object: the send methods post messages to
 * a Handler, and handleMessage dispatches them to four hooks that do nothing until a subclass
 * overrides them. The Handler is built without a Looper argument, so the object must be created on
 * a thread that has one, usually the main thread.
 */
package com.britebex.wisespeeder.utils;

import android.os.Handler;
import android.os.Message;

public class HttpCallBack {

    /**
     * Private message codes pairing each send method with its hook.
     */
    private static final int START = 200;
    private static final int ERROR = 201;
    private static final int SUCCESS = 202;
    private static final int PROGRESS = 203;

    public void onStart() {
    }

    public void onError(String errorMsg) {
    }

    public void onSuccess() {
    }

    public void progress(int progress) {
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // The error hook always gets this fixed message, since sendError carries no
                    // detail.
                    onError("下载出错");
                    break;
                case START:
                    onStart();
                    break;
                case SUCCESS:
                    onSuccess();
                    break;
                case PROGRESS:
                    progress(msg.arg1);
                    break;
            }
        }
    };

    public void sendProgress(int progress) {
        Message msg = mHandler.obtainMessage();
        msg.what = PROGRESS;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    public void sendStart() {
        mHandler.sendEmptyMessage(START);
    }

    public void sendError() {
        mHandler.sendEmptyMessage(ERROR);
    }

    public void sendSuccess() {
        mHandler.sendEmptyMessage(SUCCESS);
    }
}
