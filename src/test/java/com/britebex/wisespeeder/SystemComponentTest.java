/*
 * Checks the system-check screen, which lists busybox and iptables as installed or missing and
 * installs a missing one when its row is clicked. busybox comes from the app's assets, and
 * iptables is copied into system/xbin with root. Without root, the click only shows a failure
 * toast. Files are checked under the Phone helper's directory.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.SystemComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * System component check: busybox missing on the phone stand-in, iptables present in its /system/bin.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemComponentTest {
	/**
	 * Where the check looks for busybox, under the phone directory.
	 */
	private final File busybox = new File(Phone.PHONE, "system/xbin/busybox");

	private static String title(ListView lv, int i) {
		// Builds the row at position i and reads its title, which holds the name and the status.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.sys_comp_item_title)).getText().toString();
	}

	@Test
	public void missingBusyboxIsInstalledFromAssets() throws Exception {
		Activity main = Home.start();
		// the first run installs a missing busybox on its own thread; then it is removed
		Phone.waitFor(busybox::canExecute);
		// Removed after the start-up install so the screen opens with busybox missing.
		busybox.delete();
		SystemComponentActivity activity = Home.tool(main, R.string.toolbox_sys_check, SystemComponentActivity.class);
		assertEquals("系统检测", activity.getTitle());
		ListView lv = (ListView) activity.findViewById(R.id.sys_comp_list);
		assertEquals("busybox  未安装, 点击安装", title(lv, 0));
		assertEquals("iptables  已安装", title(lv, 1));

		lv.performItemClick(null, 0, 0);
		assertEquals("正在安装busybox…", ShadowToast.getTextOfLatestToast());
		Phone.waitFor(busybox::canExecute);
		// The installed file holds the bundled asset's content.
		assertTrue(Phone.read(busybox).startsWith("placeholder for the busybox_"));
		// Advances the main looper three seconds so the list's delayed refresh shows the new
		// status.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("busybox  已安装", title(lv, 0));
	}

	@Test
	public void missingIptablesIsInstalledWithRoot() throws Exception {
		File xbin = busybox.getParentFile(), bin = new File(xbin.getParentFile(), "bin/iptables");
		File ip = new File(xbin, "iptables"), ip6 = new File(xbin, "ip6tables");
		Activity main = Home.start();
		// the first run finds system/bin's iptables and installs none; then it is removed
		bin.delete();
		ip.delete();
		ip6.delete();
		try {
			ListView lv = (ListView) Home.tool(main, R.string.toolbox_sys_check, SystemComponentActivity.class)
					.findViewById(R.id.sys_comp_list);
			assertEquals("iptables  未安装, 点击安装", title(lv, 1));
			// Row 1 is iptables; with root, the click installs both iptables and ip6tables into
			// xbin.
			lv.performItemClick(null, 1, 1);
			Phone.waitFor(() -> ip.canExecute() && ip6.canExecute());
			for (File f : new File[] { ip, ip6 }) {
				// Both copies must have mode 755: executable by everyone and writable only by the
				// owner.
				assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
			}
		} finally {
			ip.delete();
			ip6.delete();
			// Recreates the relative link at system/bin/iptables so later tests find iptables in
			// place again.
			Files.createSymbolicLink(bin.toPath(), Paths.get("phone-tool")); // the stand-in's own tool (stubs/su)
		}
	}

	@Test
	public void unrootedShowsTipAndInstallsNothing() throws Exception {
		Runnable rooted = Phone.unrooted();
		try {
			SystemComponentActivity activity = Home.tool(Home.start(), R.string.toolbox_sys_check, SystemComponentActivity.class);
			// Without root the screen shows its root tip with a confirm button.
			assertNotNull(activity.findViewById(R.id.root_tip_sure_btn));
			ListView lv = (ListView) activity.findViewById(R.id.sys_comp_list);
			// Without root, iptables is reported missing.
			assertEquals("iptables  未安装, 点击安装", title(lv, 1));
			lv.performItemClick(null, 1, 1);
			assertEquals("操作失败, 需要ROOT权限", ShadowToast.getTextOfLatestToast());
		} finally {
			rooted.run();
		}
	}
}
