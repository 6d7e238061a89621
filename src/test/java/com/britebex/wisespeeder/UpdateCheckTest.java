/*
 * Drives the app's update check and its download service against StubServer. StubServer serves a
 * temporary folder through the JVM's HTTP proxy and answers an update check with the URL of the
 * highest update/<name>-<versionCode>.apk above the posted versionCode. Each test writes its APKs,
 * starts the server on that folder, then starts the home screen or the service; stop runs after
 * every test. Offers are seen through the latest Robolectric dialog and downloads through the
 * bytes of the target file. The service's outcome shows in the started installer intent, a toast
 * and notification 110.
 */
package com.britebex.wisespeeder;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.service.DownLoadService;
import com.britebex.wisespeeder.utils.HttpUtil;
import com.jaltalio.appcenter.utils.FileHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		// Stopping also clears http.proxyHost and http.proxyPort, so code run after the last test
		// does not send requests to a closed port.
		StubServer.stop();
	}

	/**
	 * The name matches StubServer's (.+)-(\d+)\.apk pattern, so WiseSpeeder-2.apk counts as
	 * versionCode 2.
	 */
	private File apk(File data, int versionCode) throws Exception {
		return Phone.apk(new File(data, "update/WiseSpeeder-" + versionCode + ".apk"),
				app.getPackageName(), versionCode, "v" + versionCode);
	}

	@Test
	public void aNewerApkIsOfferedAndDownloadedButAnUnsignedOneNotInstalled() throws Exception {
		File data = tmp.newFolder();
		// Version 1 is not above the app's own, since anApkNotNewerOffersNothing expects no offer
		// for it, so the server offers version 2.
		apk(data, 1);
		final File newer = apk(data, 2);
		StubServer.start(data);

		final MainActivity main = Home.start();
		Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.update_tag),
				((TextView) ask.findViewById(R.id.voice_clean_all_title)).getText().toString());
		ask.findViewById(R.id.voice_clean_yes).performClick();

		final File target = new File(FileHelper.getDownPath(main, "WiseSpeederNew.apk"));
		// This log line means the download finished but its signature did not match the app's; the
		// byte comparison below then shows the whole file was fetched.
		Phone.waitFor(() -> ShadowLog.getLogsForTag("TAG").stream()
				.anyMatch(l -> l.msg.startsWith("onSuccess signature mismatch")));
		assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(target.toPath()));
		assertNull("no installer for an APK not signed like the app", shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anApkNotNewerOffersNothing() throws Exception {
		noOffer(false);
	}

	/** with auto update off (loaded by the start from the saved options) even a newer APK is not offered */
	@Test
	public void autoUpdateOffOffersNothing() throws Exception {
		RTConfig.setSaveAutoUpdate(app, false);
		noOffer(true);
	}

	private void noOffer(boolean newer) throws Exception {
		File data = tmp.newFolder();
		apk(data, newer ? 2 : 1);
		StubServer.start(data);
		Home.start();
		// checkUpdate returns "" when the server has nothing newer. With auto update off the
		// server still offers version 2, so a missing dialog comes from the setting, not from the
		// server.
		assertEquals(newer, !"".equals(HttpUtil.checkUpdate(app)));
		// Idles the main looper 50 times at 20 ms, about one second in all, giving a background
		// check time to post a dialog before asserting there is none.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void downLoadServiceFetchesAndOpensTheInstaller() throws Exception {
		File data = tmp.newFolder();
		final File apk = apk(data, 3);
		StubServer.start(data);
		File target = new File(tmp.getRoot(), "speedapp.apk");
		Intent start = new Intent(app, DownLoadService.class)
				.putExtra("url", "http://m.speedapp.example/update/" + apk.getName())
				.putExtra("filePath", target.getPath());
		// The host is reached through the proxy, so the request becomes a static GET of
		// update/WiseSpeeder-3.apk in the data folder.
		Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
		Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + target.getPath(), install.getDataString());
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(target.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// After a successful download notification 110 is still posted; the failure test expects
		// it gone.
		assertTrue(shadowOf(nm).getNotification(110) != null);
	}

	@Test
	public void aFailedDownloadSaysSoAndDropsItsNotification() throws Exception {
		// An empty folder makes the GET for none.apk answer 404.
		StubServer.start(tmp.newFolder());
		Intent start = new Intent(app, DownLoadService.class)
				.putExtra("url", "http://m.speedapp.example/update/none.apk")
				.putExtra("filePath", new File(tmp.getRoot(), "none.apk").getPath());
		Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
		Phone.waitFor(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(110));
	}
}
