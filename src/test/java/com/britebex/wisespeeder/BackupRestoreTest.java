/*
 * Points the backup folder into external storage, installs two apps whose APK files exist on the
 * phone image, opens the backup/restore screen and waits for its list to load. The run helper
 * clicks a bar button, waits for a new dialog and for the bar to show again, then flattens the
 * report list into "name:result" pairs. The tests check the backup files written, the list order
 * and checked flags after reload, and the pm commands logged on restore. They also check that an
 * empty selection does nothing and that an unchanged version needs no backup.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.DataBackupRestoreActivity;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.common.DataappInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.britebex.wisespeeder.Phone.PHONE;
import static com.britebex.wisespeeder.Phone.apk;
import static com.britebex.wisespeeder.Phone.install;
import static com.britebex.wisespeeder.Phone.read;
import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Backup of the checked apps' APKs into backupPath through root, restore through root pm, report. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	private Activity act;
	private ListView lv;
	private File backup;

	@Before
	public void setUp() throws Exception {
		backup = new File(Environment.getExternalStorageDirectory(), "WiseSpeeder/backup");
		// The path is given with a trailing slash; the expected file paths below are backup + "/"
		// + package + ".apk".
		GlobalInstance.backupPath = backup.getPath() + "/";
		install("com.example.alpha", "Alpha", 2, 0, 10070, "/data/app/alpha.apk");
		install("com.example.beta", "beta", 5, 0, 10071, "/data/app/beta.apk");
		apk(new File(PHONE, "data/app/alpha.apk"), "com.example.alpha", 2, "Alpha");
		apk(new File(PHONE, "data/app/beta.apk"), "com.example.beta", 5, "beta");
		act = Home.tool(Home.start(), R.string.toolbox_data_backuprestore, DataBackupRestoreActivity.class);
		lv = (ListView) act.findViewById(R.id.lvBackup);
		// Waiting for beta's row means the load has put it in the adapter before any test clicks.
		waitFor(() -> row("com.example.beta") >= 0);
	}

	/**
	 * Linear scan by package name; returns -1 when absent.
	 */
	private int row(String pkg) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (((DataappInfo) lv.getItemAtPosition(i)).info.packageName.equals(pkg)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An item click toggles the row's checked flag, and rows come back unchecked after a run, so
	 * each test checks again before the next run.
	 */
	private void check(String pkg) {
		lv.performItemClick(null, row(pkg), 0);
	}

	/** runs the bar button and returns the report's rows as "name:result" */
	private String run(int button) throws Exception {
		// Captured before the click so the wait can tell the new report dialog from any earlier
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		act.findViewById(button).performClick();
		// A run counts as finished only once a new dialog exists and the bar is shown again.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && act.findViewById(R.id.backup_bar).isShown());
		ListView rl = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rl.getCount(); i++) {
			View r = rl.getAdapter().getView(i, null, rl);
			sb.append(((TextView) r.findViewById(R.id.report_item_name)).getText()).append(':')
					.append(((TextView) r.findViewById(R.id.report_item_state)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Depth-first search of the view tree for the first ListView that already has an adapter;
	 * returns null if there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	@Test
	public void backsUpAndRestoresTheCheckedApps() throws Exception {
		assertEquals("未备份", ((TextView) lv.getAdapter().getView(row("com.example.alpha"), null, lv)
				.findViewById(R.id.dataapp_item_path)).getText());
		check("com.example.alpha");
		check("com.example.beta");
		assertEquals("Alpha:备份成功 beta:备份成功", run(R.id.barButton1));
		File alpha = new File(backup, "com.example.alpha.apk");
		// The backup copy must have the same byte length as the installed APK.
		assertEquals(new File(PHONE, "data/app/alpha.apk").length(), alpha.length());
		assertTrue(new File(backup, "com.example.beta.apk").exists());
		// reloaded: backed-up apps first, by name ignoring case, unchecked
		assertEquals(0, row("com.example.alpha"));
		assertEquals(1, row("com.example.beta"));
		assertEquals(alpha.getPath(), ((DataappInfo) lv.getItemAtPosition(0)).localPath);
		assertFalse(((DataappInfo) lv.getItemAtPosition(0)).checked);

		// The log length before the restore lets the substring hold only this restore's commands:
		// for each app an uninstall, then install -r from its backup file.
		int log = read(new File(PHONE, "pm.log")).length();
		check("com.example.alpha");
		check("com.example.beta");
		assertEquals("Alpha:还原成功 beta:还原成功", run(R.id.barButton2));
		assertEquals("uninstall com.example.alpha\ninstall -r " + alpha.getPath() + "\nuninstall com.example.beta\ninstall -r "
				+ backup + "/com.example.beta.apk\n", read(new File(PHONE, "pm.log")).substring(log));
	}

	@Test
	public void nothingCheckedDoesNothingAndSameVersionNeedsNoBackup() throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		act.findViewById(R.id.barButton1).performClick();
		assertEquals("未选择应用", ShadowToast.getTextOfLatestToast());
		// The same dialog reference means no report opened, and the backup folder was never
		// created, so list() returns null.
		assertTrue(ShadowDialog.getLatestDialog() == before);
		assertNull(backup.list());

		check("com.example.beta");
		assertEquals("beta:备份成功", run(R.id.barButton1));
		// Beta is backed up and now listed first, so the report runs beta then Alpha; beta's file
		// already has installed version 5, so it needs no backup.
		check("com.example.beta");
		check("com.example.alpha");
		// beta's backup has the installed version (and is listed first now)
		assertEquals("beta:无需备份 Alpha:备份成功", run(R.id.barButton1));
	}
}
