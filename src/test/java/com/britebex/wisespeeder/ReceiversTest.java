/*
 * Drives the app's broadcast receivers under Robolectric and checks what they change. Boot reloads
 * the exclude list, starts the floating window, rewrites the firewall rules and sets a daily
 * alarm. Unrooted with battery saving on, boot instead turns the firewall off. Package removal and
 * install drop the cached app list, and removal prunes the uid. Every test starts from the
 * firewall preferences stored in setUp.
 */
package com.britebex.wisespeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.receiver.PackageReceiver;
import com.britebex.wisespeeder.service.FloatWidgetService;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.fensadex.tools.root.utils.MemorySpecialList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Before
	public void setUp() {
		// The uid lists are pipe-delimited: 10101 and 10102 are blocked on Wi-Fi and only 10102 on
		// mobile; commit() writes at once, so the receivers read these values.
		Phone.app().getSharedPreferences("iptables", Context.MODE_PRIVATE).edit()
				.putBoolean("enabled", true).putString("uids_wifi", "|10101|10102|").putString("uids_3g", "|10102|").commit();
		// Empties the started-service queue so a later getNextStartedService returns only what the
		// broadcast started.
		shadowOf(Phone.app()).clearStartedServices();
	}

	private static void send(Intent i) {
		Phone.app().sendBroadcast(i);
		// sendBroadcast only queues the broadcast; idling runs the receivers before the
		// assertions.
		Phone.idle();
	}

	@Test
	public void bootShowsTheWindowReappliesRulesSetsAlarm() throws Exception {
		RTConfig.setShowFloatWindow(Phone.app(), true);
		RTConfig.setSaveBattery(Phone.app(), false);
		Files.write(new File(Phone.app().getFilesDir(), "exclude_list").toPath(), "com.example.kept\n".getBytes());
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// inExcludeList returns -1 for an absent package, so any other value shows that boot read
		// the file written above.
		assertTrue(MemorySpecialList.inExcludeList("com.example.kept") != -1);
		assertEquals(FloatWidgetService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
		String rules = Phone.log("state/iptables.rules");
		// Each stored uid becomes one REJECT line in its chain: 10101 and 10102 in the Wi-Fi
		// chain, 10102 in the mobile chain.
		assertTrue(rules, rules.contains("wisewall-wifi -m owner --uid-owner 10101 -j REJECT"));
		assertTrue(rules, rules.contains("wisewall-3g -m owner --uid-owner 10102 -j REJECT"));
		assertTrue(IptablesUtils.isEnabled(Phone.app()));
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, a one-day repeat.
		assertEquals(24 * 60 * 60 * 1000, Phone.alarm("com.britebex.wisespeeder.update.day.TrafficStats").interval);
	}

	@Test
	public void bootUnrootedWhileSavingTurnsFirewallOffNoWindow() {
		Runnable restore = Phone.unrooted();
		try {
			RTConfig.setShowFloatWindow(Phone.app(), true);
			RTConfig.setSaveBattery(Phone.app(), true);
			send(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// With no root and saving on, no window service starts even though its setting is on.
			assertNull(shadowOf(Phone.app()).getNextStartedService());
			assertFalse(IptablesUtils.isEnabled(Phone.app()));
		} finally {
			restore.run();
		}
	}

	@Test
	public void removedPackageLosesItsRules() throws Exception {
		PackageReceiver r = new PackageReceiver();
		IptablesUtils.applications = new ArrayList<>();
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.a")).putExtra(Intent.EXTRA_UID, 10101);
		// Robolectric registers manifest receivers by their actions only (no data scheme), so a broadcast with the
		// "package:" data reaches none; the manifest filter is checked through the package manager instead
		assertEquals(PackageReceiver.class.getName(), Phone.app().getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name);
		// A removal flagged as replacing must leave the cached list in place.
		r.onReceive(Phone.app(), new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
		assertNotNull(IptablesUtils.applications);
		r.onReceive(Phone.app(), removed);
		assertNull(IptablesUtils.applications);
		// 10101 is taken out of "|10101|10102|", leaving "|10102|".
		assertEquals("|10102|", Phone.app().getSharedPreferences("iptables", Context.MODE_PRIVATE).getString("uids_wifi", ""));
		String rules = Phone.log("state/iptables.rules");
		assertFalse(rules, rules.contains("10101"));
		assertTrue(rules, rules.contains("wisewall-wifi -m owner --uid-owner 10102 -j REJECT"));
		IptablesUtils.applications = new ArrayList<>();
		// An install also drops the cache, so the next read rebuilds the app list.
		r.onReceive(Phone.app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.c")));
		assertNull(IptablesUtils.applications);
	}
}
