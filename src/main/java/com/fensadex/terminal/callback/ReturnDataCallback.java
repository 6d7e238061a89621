/*
 * Listener interface that receives a block of data as one String.
 */
package com.fensadex.terminal.callback;

public interface ReturnDataCallback {
	void onReceiveData(String data);
}
