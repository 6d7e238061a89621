/*
 * Listener interface that receives the TermSession which has finished.
 */
package com.fensadex.terminal.callback;

import com.fensadex.terminal.session.TermSession;

public interface FinishCallback {
	void onSessionFinish(TermSession session);
}
