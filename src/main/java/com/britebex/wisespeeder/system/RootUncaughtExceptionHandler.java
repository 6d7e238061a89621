/*
 * Appends the time in milliseconds, the crashing thread's name and the stack trace to crash.log in
 * the app's private files folder, then hands the exception to the handler that was the default
 * when this object was built.
 */
package com.britebex.wisespeeder.system;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 崩溃报告: 把异常写入应用目录的 crash.log, 再交给原来的处理器
 */
public class RootUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public RootUncaughtExceptionHandler(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The second FileWriter argument is true, so the file is opened for appending and each
			// crash adds to the log.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
			pw.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is null when no default handler existed, and then the crash is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
