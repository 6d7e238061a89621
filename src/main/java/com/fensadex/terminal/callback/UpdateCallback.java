/*
 * Parameterless listener interface: onUpdate carries no data with the notification.
 */
package com.fensadex.terminal.callback;

public interface UpdateCallback {
	void onUpdate();
}
