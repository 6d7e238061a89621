/*
 * Runs shell commands by starting a sh or su process and writing the command, followed by an exit
 * line, to its stdin. hasRoot probes once with id and caches the answer for the current su
 * program. mountRW and hasIptables act only when that probe found root.
 */
package com.fensadex.command;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 以 root 执行 shell 命令: 启动 su 程序, 把命令写到它的标准输入。
 * su 程序由系统属性 su.program 指定(默认 "su")。
 */
public class RootUtils {
	private static Context context;
	private static int rootState;
	/**
	 * The su program the cached rootState belongs to; changing su.program makes the next hasRoot
	 * probe again.
	 */
	private static String probedProgram;

	public static void init(Context ctx) {
		context = ctx;
	}

	private static String suProgram() {
		return System.getProperty("su.program", "su");
	}

	/**
	 * 1 没有 su, 2 已 root, 3 su 拒绝了请求; 结果按 su 程序缓存(0 还没有探测)
	 */
	public static synchronized int hasRoot() {
		String program = suProgram();
		if (rootState == 0 || !program.equals(probedProgram)) {
			CommandResult ret = runCommand("id", true);
			// code stays -1 when su could not start or reading its result failed, which gives 1.
			// Output with uid=0 gives 2, and anything else, such as a denied request, gives 3.
			rootState = ret.code == -1 ? 1 : ret.result.contains("uid=0") ? 2 : 3;
			probedProgram = program;
		}
		return rootState;
	}

	public static boolean isRejected() {
		return hasRoot() == 3;
	}

	public static void mountRW() {
		if (hasRoot() == 2) {
			runCommand("mount -o remount,rw /system", true);
		}
	}

	public static boolean hasIptables() {
		if (hasRoot() != 2) {
			return false;
		}
		CommandResult ret = runCommand("ls /system/bin/iptables /system/xbin/iptables", true);
		// ls prints found paths on stdout and complaints about missing ones on stderr, so any
		// stdout text means at least one binary exists.
		return ret.result.trim().length() > 0;
	}

	/**
	 * asRoot 时经 su 执行, 否则经 sh.program(默认 "sh")
	 */
	public static CommandResult runCommand(String cmd, boolean asRoot) {
		CommandResult ret = new CommandResult();
		Process p;
		try {
			p = new ProcessBuilder(asRoot ? suProgram() : System.getProperty("sh.program", "sh")).start();
		} catch (IOException e) {
			ret.error = String.valueOf(e.getMessage());
			return ret;
		}
		try {
			final InputStream err = p.getErrorStream();
			final ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
			// stderr is drained on its own thread while this thread reads stdout, so neither pipe
			// can fill up and stall the child.
			Thread errReader = new Thread(new Runnable() {
				@Override
				public void run() {
					copy(err, errBuf);
				}
			});
			errReader.start();
			OutputStream os = p.getOutputStream();
			try {
				// The trailing exit ends the shell after the command, so stdout reaches end of
				// stream and the read below returns.
				os.write((cmd + "\nexit\n").getBytes("UTF-8"));
				os.close();
			} catch (IOException e) {
				// su 已退出(例如拒绝了请求), 结果看输出
			}
			ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
			copy(p.getInputStream(), outBuf);
			errReader.join();
			ret.code = p.waitFor();
			ret.result = outBuf.toString("UTF-8");
			ret.error = errBuf.toString("UTF-8").trim();
		} catch (Exception e) {
			ret.error = String.valueOf(e.getMessage());
		}
		return ret;
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) {
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
		}
	}
}
