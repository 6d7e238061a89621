/*
 * Blocks network access per app uid. getApps builds and caches the apps requesting INTERNET, one
 * entry per uid, with checkbox state read from preferences. The UI edits that cached list.
 * applyIptablesRules saves the selections as pipe-delimited strings, and applySavedIptablesRules
 * then rebuilds the chains in one root script for iptables and ip6tables. setEnabled and
 * applicationRemoved keep the OUTPUT hook and the saved uids in step with the switch and with
 * uninstalls.
 */
package com.fensadex.tools.root.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.common.IptablePackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按应用(uid)禁止 wifi / 3g 上网的防火墙。勾选项存于 SharedPreferences "iptables"
 * (uids_wifi / uids_3g, 形如 "|10001|10002|"); 规则写在自己的链 wisewall 中:
 * OUTPUT -> wisewall -> 按网卡进 wisewall-wifi / wisewall-3g -> 被勾选的 uid REJECT。
 */
public class IptablesUtils {
	private static final String PREFS = "iptables";
	private static final String CHAIN = "wisewall";
	/**
	 * A trailing '+' is the iptables wildcard, so "wlan+" matches wlan0, wlan1 and so on; traffic
	 * on an interface in neither list reaches neither sub-chain.
	 */
	private static final String[] ITFS_WIFI = { "wlan+", "eth+", "tiwlan+" };
	private static final String[] ITFS_3G = { "rmnet+", "pdp+", "ppp+", "uwbr+", "wimax+", "vsnet+", "ccmni+", "usb+" };

	/** 应用列表的缓存, 应用装卸后置 null */
	public static List<IptablePackageInfo> applications;

	public static void init() {
		// A null cache makes the next getApps call rebuild the list even when refresh is false.
		applications = null;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean("enabled", enabled).commit();
		// Disabling only removes the jump from OUTPUT, so the chains and their rules stay defined
		// but receive no traffic; stderr is discarded because the jump may not exist.
		if (!enabled && RootUtils.hasRoot() == 2) {
			StringBuilder sb = new StringBuilder();
			for (String ipt : new String[] { "iptables", "ip6tables" }) {
				sb.append(ipt).append(" -D OUTPUT -j ").append(CHAIN).append(" 2>/dev/null\n");
			}
			RootUtils.runCommand(sb.toString(), true);
		}
	}

	public static boolean isEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}

	/**
	 * 有上网权限的应用, 一个 uid 一项(共用 uid 的应用名字相连); refresh 为 false 时用缓存
	 */
	public static synchronized List<IptablePackageInfo> getApps(Context context, boolean refresh) {
		if (!refresh && applications != null) {
			return applications;
		}
		SharedPreferences sp = prefs(context);
		String wifi = sp.getString("uids_wifi", "|");
		String g3 = sp.getString("uids_3g", "|");
		PackageManager pm = context.getPackageManager();
		Map<Integer, IptablePackageInfo> map = new HashMap<Integer, IptablePackageInfo>();
		List<IptablePackageInfo> list = new ArrayList<IptablePackageInfo>();
		// Entries are merged by uid: the first package with a uid creates the entry, and later
		// packages sharing it only append their label, so "A" then "B" gives "A, B".
		for (PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
			if (pi.applicationInfo == null || pi.requestedPermissions == null
					|| !Arrays.asList(pi.requestedPermissions).contains(Manifest.permission.INTERNET)) {
				continue;
			}
			int uid = pi.applicationInfo.uid;
			String label = pm.getApplicationLabel(pi.applicationInfo).toString();
			IptablePackageInfo info = map.get(uid);
			if (info != null) {
				info.name = info.name + ", " + label;
				continue;
			}
			info = new IptablePackageInfo();
			info.uid = uid;
			info.appinfo = pi.applicationInfo;
			info.name = label;
			// Delimiters on both sides keep uid 1000 from matching inside "|10001|".
			info.selected_wifi = wifi.contains("|" + uid + "|");
			info.selected_3g = g3.contains("|" + uid + "|");
			map.put(uid, info);
			list.add(info);
		}
		Collections.sort(list, new Comparator<IptablePackageInfo>() {
			@Override
			public int compare(IptablePackageInfo a, IptablePackageInfo b) {
				return a.name.compareToIgnoreCase(b.name);
			}
		});
		applications = list;
		return list;
	}

	/**
	 * 保存当前勾选并(防火墙开启时)写入规则
	 */
	public static boolean applyIptablesRules(Context context) {
		// Selections exist only in the cached list, so nothing is saved until getApps has filled
		// it.
		if (applications == null) {
			return false;
		}
		// Each string starts with "|" and each selected uid adds "uid|", so uids 10001 and 10002
		// give "|10001|10002|", and no selection gives "|".
		StringBuilder wifi = new StringBuilder("|");
		StringBuilder g3 = new StringBuilder("|");
		for (IptablePackageInfo info : applications) {
			if (info.selected_wifi) {
				wifi.append(info.uid).append('|');
			}
			if (info.selected_3g) {
				g3.append(info.uid).append('|');
			}
		}
		prefs(context).edit().putString("uids_wifi", wifi.toString()).putString("uids_3g", g3.toString()).commit();
		return applySavedIptablesRules(context);
	}

	/**
	 * 按保存的勾选写规则; 防火墙关闭时什么也不做
	 */
	public static boolean applySavedIptablesRules(Context context) {
		// A disabled firewall returns true without touching the rules.
		if (!isEnabled(context)) {
			return true;
		}
		if (RootUtils.hasRoot() != 2) {
			return false;
		}
		SharedPreferences sp = prefs(context);
		String[] wifi = sp.getString("uids_wifi", "|").split("\\|");
		String[] g3 = sp.getString("uids_3g", "|").split("\\|");
		StringBuilder sb = new StringBuilder();
		for (String ipt : new String[] { "iptables", "ip6tables" }) {
			String c = ipt + " ";
			for (String chain : new String[] { CHAIN, CHAIN + "-wifi", CHAIN + "-3g" }) {
				// The -N error for an existing chain is discarded, and -F then empties the chain,
				// so every run rebuilds the rules instead of appending duplicates.
				sb.append(c).append("-N ").append(chain).append(" 2>/dev/null\n");
				sb.append(c).append("-F ").append(chain).append('\n');
			}
			// Deleting the jump before inserting it at position 1 keeps repeated runs from
			// stacking extra hooks at the head of OUTPUT.
			sb.append(c).append("-D OUTPUT -j ").append(CHAIN).append(" 2>/dev/null\n");
			sb.append(c).append("-I OUTPUT 1 -j ").append(CHAIN).append('\n');
			for (String itf : ITFS_WIFI) {
				sb.append(c).append("-A ").append(CHAIN).append(" -o ").append(itf).append(" -j ").append(CHAIN).append("-wifi\n");
			}
			for (String itf : ITFS_3G) {
				sb.append(c).append("-A ").append(CHAIN).append(" -o ").append(itf).append(" -j ").append(CHAIN).append("-3g\n");
			}
			appendRejects(sb, c, CHAIN + "-wifi", wifi);
			appendRejects(sb, c, CHAIN + "-3g", g3);
		}
		// Success means the shell wrote nothing to stderr; the failures this script expects are
		// already sent to /dev/null.
		return RootUtils.runCommand(sb.toString(), true).error.equals("");
	}

	private static void appendRejects(StringBuilder sb, String c, String chain, String[] uids) {
		// Splitting "|10001|" yields empty pieces, which are skipped here.
		for (String uid : uids) {
			if (uid.length() > 0) {
				sb.append(c).append("-A ").append(chain).append(" -m owner --uid-owner ").append(uid).append(" -j REJECT\n");
			}
		}
	}

	/**
	 * 卸载的应用从保存的勾选中去掉, 有变化时重写规则
	 */
	public static void applicationRemoved(Context context, int uid) {
		SharedPreferences sp = prefs(context);
		String u = "|" + uid + "|";
		String wifi = sp.getString("uids_wifi", "|");
		String g3 = sp.getString("uids_3g", "|");
		// Returning early when the uid was never selected avoids a root call on every uninstall.
		if (!wifi.contains(u) && !g3.contains(u)) {
			return;
		}
		// Replacing "|uid|" with "|" keeps the neighbouring delimiters intact, so removing 2 from
		// "|1|2|3|" gives "|1|3|".
		sp.edit().putString("uids_wifi", wifi.replace(u, "|")).putString("uids_3g", g3.replace(u, "|")).commit();
		applySavedIptablesRules(context);
	}
}
