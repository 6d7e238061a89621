/*
 * Runs RootUtils and MemoryUtils against a phone folder whose files the root commands write
 * (system property phone.dir, default target/phone). They also use the su program named by
 * su.program.
 */
package com.fensadex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fensadex.tools.root.utils.MemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RootUtilsTest {
	private final File phone = new File(System.getProperty("phone.dir", "target/phone"));

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(phone, path).toPath()), "UTF-8");
	}

	@Test
	public void rootCommandsReachThePhone() throws Exception {
		assertEquals(2, RootUtils.hasRoot());
		// The pid changes between runs (40000 to 49999), so a matching kill.log line is unlikely
		// to be left from an earlier run.
		int pid = 40000 + (int) (System.nanoTime() % 10000);
		MemoryUtils.killProcess(pid);
		MemoryUtils.dropCache();
		assertTrue(read("kill.log").contains("-9 " + pid + "\n"));
		assertEquals("3", read("proc/sys/vm/drop_caches").trim());
		CommandResult ret = RootUtils.runCommand("ls /system/nothing-here", true);
		assertNotEquals("", ret.error);
	}

	@Test
	public void noSuProgramMeansNotRooted() {
		String su = System.getProperty("su.program");
		System.setProperty("su.program", "/nonexistent/su");
		try {
			// With su.program pointing nowhere, hasRoot answers 1 instead of the 2 seen when su
			// runs.
			assertEquals(1, RootUtils.hasRoot());
			assertNotEquals("", RootUtils.runCommand("id", true).error);
		} finally {
			System.setProperty("su.program", su);
		}
	}
}
