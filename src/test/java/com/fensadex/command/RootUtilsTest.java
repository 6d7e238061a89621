package com.fensadex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fensadex.tools.root.common.IptablePackageInfo;
import com.fensadex.tools.root.utils.CacheUtils;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.fensadex.tools.root.utils.MemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		int pid = 40000 + (int) (System.nanoTime() % 10000);
		MemoryUtils.killProcess(pid);
		MemoryUtils.dropCache();
		assertTrue(read("kill.log").contains("-9 " + pid + "\n"));
		assertEquals("3", read("proc/sys/vm/drop_caches").trim());
		File cache = new File(phone, "data/data/com.example.app/cache/f");
		cache.getParentFile().mkdirs();
		Files.write(cache.toPath(), new byte[8192]);
		assertTrue(CacheUtils.getCacheList(null).stream().anyMatch(c -> c.packageName.equals("com.example.app") && c.size >= 8192));
		CacheUtils.cleanAllCache();
		assertTrue(!cache.exists() && cache.getParentFile().exists());
		CommandResult ret = RootUtils.runCommand("ls /system/nothing-here", true);
		assertNotEquals("", ret.error);
	}

	@Test
	public void noSuProgramMeansNotRooted() {
		String su = System.getProperty("su.program");
		System.setProperty("su.program", "/nonexistent/su");
		try {
			assertEquals(1, RootUtils.hasRoot());
			assertNotEquals("", RootUtils.runCommand("id", true).error);
		} finally {
			System.setProperty("su.program", su);
		}
	}

	@Test
	public void checkedAppIsRejectedOnWifiOnly() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.browser";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.uid = 10123;
		pi.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		shadowOf(ctx.getPackageManager()).installPackage(pi);
		IptablesUtils.setEnabled(ctx, true);
		for (IptablePackageInfo info : IptablesUtils.getApps(ctx, true)) {
			info.selected_wifi = info.uid == 10123;
		}
		assertTrue(IptablesUtils.applyIptablesRules(ctx));
		String rules = read("state/iptables.rules");
		assertTrue(rules.contains("wisewall-wifi -m owner --uid-owner 10123 -j REJECT"));
		assertTrue(!rules.contains("wisewall-3g -m owner --uid-owner 10123"));
		assertTrue(rules.contains("OUTPUT -j wisewall"));
		IptablesUtils.applications = null;
		assertTrue(IptablesUtils.getApps(ctx, false).stream().anyMatch(i -> i.uid == 10123 && i.selected_wifi));
	}
}
