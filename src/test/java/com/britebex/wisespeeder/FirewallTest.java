/*
 * Drives the per-app network blocking screen through its list rows and checks the rule text read
 * back through Phone.log. setUp clears the static state a previous test may have left (database
 * helper, cached application list, firewall switch) via fresh, installs three apps that request
 * INTERNET, opens the screen from the home toolbox and waits until the list holds them. Rows are
 * found by their displayed label and a checkbox is clicked in a row view built by the adapter, so
 * each tap goes through the adapter's own binding. Rule checks match the REJECT lines produced by
 * reject, keyed by chain and uid.
 */
package com.britebex.wisespeeder;

import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.AppWifiControlActivity;
import com.britebex.wisespeeder.database.Ormlite;
import com.britebex.wisespeeder.receiver.PackageReceiver;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.fensadex.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** AppWifiControlActivity: Wi-Fi / 3G boxes write iptables rules on the stand-in phone at once; boot puts them back. */
@RunWith(RobolectricTestRunner.class)
public class FirewallTest {
	/**
	 * Directory under Phone.PHONE whose .rules and .chains files are deleted to model a restart
	 * with no rules loaded.
	 */
	private final File state = new File(Phone.PHONE, "state");
	private Context ctx;
	private ListView lv;

	/** what MainActivity sets up at the app's start, on a fresh database */
	static void fresh(Context ctx) throws Exception {
		ResourceUtils.init(ctx);
		IptablesUtils.setEnabled(ctx, true);
		// Setting Ormlite's static helper to null by reflection makes the next database use open
		// it anew, so rows from an earlier test do not carry over; nulling
		// IptablesUtils.applications drops the app list cached by an earlier test in the same way.
		Field f = Ormlite.class.getDeclaredField("helper");
		f.setAccessible(true);
		f.set(null, null);
		IptablesUtils.applications = null;
	}

	static void app(String pkg, String label, int uid) {
		// Each app is given the INTERNET permission, with versions 0 and no APK path, before the
		// screen lists apps.
		Phone.install(pkg, label, 0, 0, uid, null).requestedPermissions = new String[] { Manifest.permission.INTERNET };
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		fresh(ctx);
		app("com.example.a", "Browser", 10101);
		app("com.example.b", "Maps", 10102);
		app("com.example.c", "Music", 10103);
		AppWifiControlActivity act = Home.tool(Home.start(), R.string.func_app_wifi_3g, AppWifiControlActivity.class);
		lv = (ListView) act.findViewById(R.id.lvFirewall);
		// The adapter fills asynchronously; waiting for at least three rows ensures every
		// installed app is present before a test taps.
		waitFor(() -> lv.getAdapter().getCount() >= 3);
	}

	/**
	 * Returns the adapter position whose item_name text equals name, or -1 if none; it builds a
	 * fresh row view per position instead of reading the ListView's children, so it works without
	 * any layout pass.
	 */
	private int row(String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.item_name)).getText().toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private void tick(String name, int box) {
		// The name must be listed: with row returning -1, getView would be asked for an invalid
		// position.
		lv.getAdapter().getView(row(name), null, lv).findViewById(box).performClick();
	}

	private String rules() throws Exception {
		return Phone.log("state/iptables.rules");
	}

	/**
	 * For chain "3g" and uid 10101 this yields "wisewall-3g -m owner --uid-owner 10101 -j REJECT".
	 */
	private static String reject(String chain, int uid) {
		return "wisewall-" + chain + " -m owner --uid-owner " + uid + " -j REJECT";
	}

	@Test
	public void twoBlockedOn3gOneOnWifiAndBootRestores() throws Exception {
		tick("Browser", R.id.chk_3g);
		tick("Maps", R.id.chk_3g);
		tick("Music", R.id.chk_wifi);
		String r = rules();
		assertTrue(r.contains(reject("3g", 10101)) && r.contains(reject("3g", 10102)) && r.contains(reject("wifi", 10103)));
		// Each app is blocked only on the network it was ticked for, not on the other.
		assertFalse(r.contains(reject("wifi", 10101)) || r.contains(reject("3g", 10103)));
		// The jump from OUTPUT shows the app chains are hooked into outgoing traffic.
		assertTrue(r.contains("OUTPUT -j wisewall"));

		// the phone restarts without rules; the boot broadcast puts the saved ones back
		for (String t : new String[] { "iptables", "ip6tables" }) {
			// Both the IPv4 and IPv6 rule and chain files go, so any rule found after the
			// broadcast was written by the boot handling.
			new File(state, t + ".rules").delete();
			new File(state, t + ".chains").delete();
		}
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper lets the boot receiver run before the rules are read.
		shadowOf(Looper.getMainLooper()).idle();
		r = rules();
		assertTrue(r.contains(reject("3g", 10101)) && r.contains(reject("3g", 10102)) && r.contains(reject("wifi", 10103)));

		// unticking frees the app again
		tick("Maps", R.id.chk_3g);
		assertFalse(rules().contains(reject("3g", 10102)));

		// an app is installed while the screen is open: a tap still writes its rule
		app("com.example.d", "Notes", 10104);
		// PACKAGE_ADDED is delivered straight to a new PackageReceiver; ticking Maps afterwards
		// must still re-add its 3g rule although the app list changed.
		new PackageReceiver().onReceive(ctx, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.d")));
		tick("Maps", R.id.chk_3g);
		assertTrue(rules().contains(reject("3g", 10102)));
	}

	@Test
	public void searchMatchesNamesAndBoxHitsTheShownApp() throws Exception {
		// The search view sits in the list's parent layout.
		SearchView sv = (SearchView) ((View) lv.getParent()).findViewById(R.id.firewall_sv);
		sv.setQuery("musi", false);
		// The filter runs asynchronously; "musi" matches only Music, so the list shrinks to one
		// row.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		tick("Music", R.id.chk_3g);
		assertTrue(rules().contains(reject("3g", 10103)));
		// Splitting on the 3g chain prefix gives two parts exactly when one 3g rule exists, so
		// only Music was blocked and not the app at the same position of the unfiltered list.
		assertEquals(2, rules().split("wisewall-3g -m owner").length);
		sv.setQuery("info", false);
		// "info" matches none of the three labels, so the list must empty.
		waitFor(() -> lv.getAdapter().getCount() == 0);
	}
}
