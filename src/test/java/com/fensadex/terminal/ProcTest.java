/*
 * Starts children of /bin/sh on a pseudo-terminal through Proc, which returns the terminal's
 * master side as a FileDescriptor and stores the child's pid in pid[0]. The tests then read and
 * write that descriptor and collect the exit status with Proc.waitFor.
 */
package com.fensadex.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProcTest {

	private int[] pid = new int[1];

	private FileDescriptor sh(String script) {
		// The non-ASCII GREETING checks that environment text reaches the child and comes back as
		// UTF-8.
		return Proc.createSubprocess("/bin/sh", new String[] { "sh", "-c", script }, new String[] { "GREETING=你好" }, pid);
	}

	/** Reads until the text shows up, or else until the child's side closes (EIO). */
	private static String read(FileDescriptor fd, String until) {
		StringBuilder sb = new StringBuilder();
		FileInputStream in = new FileInputStream(fd);
		byte[] b = new byte[4096];
		try {
			for (int n; (until == null || sb.indexOf(until) < 0) && (n = in.read(b)) > 0;)
				sb.append(new String(b, 0, n, StandardCharsets.UTF_8));
		} catch (IOException closed) {
		}
		return sb.toString();
	}

	@Test(timeout = 10000)
	public void echoesThroughThePtyAndReportsExitStatus() {
		FileDescriptor fd = sh("echo \"$GREETING terminal\"; exit 3");
		assertTrue(pid[0] > 0);
		// The terminal turns the echoed newline into \r\n.
		assertTrue(read(fd, null).contains("你好 terminal\r\n"));
		assertEquals(3, Proc.waitFor(pid[0]));
		Proc.close(fd);
		// The first waitFor already collected the child, so a second one returns -1.
		assertEquals(-1, Proc.waitFor(pid[0]));
	}

	@Test(timeout = 10000)
	public void childSeesWindowSizeAndUtf8Mode() throws IOException {
		FileDescriptor fd = sh("read x; stty size; stty -a");
		// The child blocks on read x, so the size and UTF-8 mode are set before the newline
		// releases it.
		Proc.setPtyWindowSize(fd, 30, 100, 0, 0);
		Proc.setPtyUTF8Mode(fd, true);
		new FileOutputStream(fd).write('\n');
		String out = read(fd, null);
		assertTrue(out, out.contains("\r\n30 100\r\n"));
		assertTrue(out, out.matches("(?s).*\\siutf8\\b.*"));
		assertEquals(0, Proc.waitFor(pid[0]));
		Proc.close(fd);
	}

	@Test(timeout = 10000)
	public void hangupEndsTheProcessGroup() {
		FileDescriptor fd = sh("echo up; sleep 30");
		read(fd, "up");
		Proc.hangupProcessGroup(pid[0]);
		// waitFor reports death by a signal as 128 plus the signal number, here SIGHUP (1).
		assertEquals(128 + 1, Proc.waitFor(pid[0]));
		Proc.close(fd);
	}

	@Test(timeout = 10000)
	public void missingProgramExits127() {
		FileDescriptor fd = Proc.createSubprocess("/nonexistent/prog", null, null, pid);
		assertEquals(127, Proc.waitFor(pid[0]));
		Proc.close(fd);
	}
}
