/*
 * Declares native methods that start a subprocess behind a file descriptor and manage its terminal
 * settings, process group, exit wait and closing.
 */
package com.fensadex.terminal;

import java.io.FileDescriptor;

public class Proc {
	
	public native static FileDescriptor createSubprocess(String cmd, String[] args, String[] envVars, int[] processId);
	public native static void setPtyUTF8Mode(FileDescriptor fd, boolean utf8Mode);
	public native static void setPtyWindowSize(FileDescriptor fd, int row, int col, int xpixel, int ypixel);
	public native static void hangupProcessGroup(int processId);
	public native static int waitFor(int processId);
	public native static void close(FileDescriptor fd);
	
	static {
		// Loads the term library during class initialization, before any native method here can be
		// called.
		System.loadLibrary("term");
	}
}
