/*
 * Runs the home screen against StubServer serving a temporary folder: skins.json and
 * recommend.json each list two entries, and files/ holds their 8 by 8 PNG images plus a
 * 200000-byte b.apk. setUp resets the home state through HomeTest.reset, builds that folder and
 * starts the server; tearDown stops it after each test. Each Home.start builds a new MainActivity,
 * so the tests see what one start stored being read back on the next. Waits poll until
 * asynchronous server work shows up in views or in HomeRecommend.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.britebex.wisespeeder.activity.AppCenterActivity;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.common.Common;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.entity.HomeRecommend;
import com.britebex.wisespeeder.fragment.MainFragment;
import com.britebex.wisespeeder.service.DownLoadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's server jobs against stubs/server: skin gallery and the recommended app circle. */
@RunWith(RobolectricTestRunner.class)
public class HomeServerTest {
	/**
	 * Each test gets its own data directory, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		HomeTest.reset();
		File data = tmp.newFolder();
		new File(data, "files").mkdirs();
		for (String f : new String[] { "s3.png", "s4.png", "r1.png", "r2.png" }) {
			FileOutputStream out = new FileOutputStream(new File(data, "files/" + f));
			// The images are real PNGs so that the app can decode them as bitmaps.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// The APK's contents are later compared by length only.
		Files.write(new File(data, "files/b.apk").toPath(), new byte[200000]);
		Files.write(new File(data, "skins.json").toPath(), ("[{\"id\":3,\"name\":\"星空\",\"images\":\"s3.png\"},"
				+ "{\"id\":4,\"name\":\"海洋\",\"images\":\"s4.png\"}]").getBytes("UTF-8"));
		Files.write(new File(data, "recommend.json").toPath(), ("[{\"id\":1,\"name\":\"应用甲\",\"images\":\"r1.png\",\"url\":\"a.apk\"},"
				+ "{\"id\":2,\"name\":\"应用乙\",\"images\":\"r2.png\",\"url\":\"b.apk\"}]").getBytes("UTF-8"));
		StubServer.start(data);
	}

	@After
	public void tearDown() {
		// Stopping the server after each test keeps the next one from reaching this test's data.
		StubServer.stop();
	}

	static ViewGroup skins(Activity a) {
		// The gallery's first child holds the skin thumbnails.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.skins_gallery)).getChildAt(0);
	}

	static int bgRes(Activity a) {
		// The resource id the bottom background was created from, which identifies a built-in
		// skin.
		return shadowOf(a.findViewById(R.id.main_bg_bottom).getBackground()).getCreatedFromResId();
	}

	@Test
	public void twoServerSkinsPlusBuiltInsTheTappedOneRestoredOnNextStart() throws Exception {
		MainActivity main = Home.start();
		// Seven thumbnails: the two server skins plus the built-in ones.
		Phone.waitFor(() -> skins(main).getChildCount() == 7);
		main.findViewById(R.id.navgation_right_image).performClick();
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.home_menu_list)).performItemClick(null, 1, 1);
		assertTrue(HomeTest.shown(main, R.id.skins_gallery));
		// Child 1 is the second server skin, id 4: its image address becomes the main background
		// and 4 is stored as the highest skin id seen.
		skins(main).getChildAt(1).performClick();
		assertEquals("http://safe.speedapp.example/files/s4.png", RTConfig.getMainBg(main));
		assertEquals(4, main.getSharedPreferences("skin_maxid", Context.MODE_PRIVATE).getInt("skin_data", 0));
		// The gallery hides by itself after a pick.
		Phone.waitFor(() -> !HomeTest.shown(main, R.id.skins_gallery));

		// the server has no newer skins now: the cached two stay, the stored image is the background
		MainActivity next = Home.start();
		// Still seven entries on the next start, and a BitmapDrawable background shows the stored
		// image was loaded.
		Phone.waitFor(() -> skins(next).getChildCount() == 7
				&& next.findViewById(R.id.main_bg_bottom).getBackground() instanceof BitmapDrawable);
		// The selected mark on child 1 shows the earlier pick survived the restart.
		assertEquals(R.drawable.ic_wall_selected,
				shadowOf(((ImageView) skins(next).getChildAt(1)).getDrawable()).getCreatedFromResId());
		// Child 3 is the built-in "skin_1"; its drawable must become the background on the start
		// after.
		skins(next).getChildAt(3).performClick();
		assertEquals("skin_1", RTConfig.getMainBg(next));
		assertEquals(R.drawable.skin_1, bgRes(Home.start()));
	}

	@Test
	public void recommendedAppsCircleDownloadAndAppCenter() throws Exception {
		MainActivity main = Home.start();
		HomeRecommend rec = HomeRecommend.getInstance(main);
		// Both recommended entries must be loaded and counted before the download is checked.
		Phone.waitFor(() -> rec.size() == 2 && rec.getNum() == 2);
		Intent dl = null;
		// If several DownLoadService intents were started, the last one is kept.
		for (Intent i : shadowOf(main.getApplication()).getAllStartedServices()) {
			if (DownLoadService.class.getName().equals(i.getComponent().getClassName())) {
				dl = i;
			}
		}
		assertEquals("http://safe.speedapp.example/files/b.apk", dl.getStringExtra("url"));
		assertEquals(Common.recommend_file_path, dl.getStringExtra("filePath"));
		DownLoadService svc = Robolectric.buildService(DownLoadService.class, dl).create().get();
		// onStartCommand is called by hand with the captured intent to run the download.
		svc.onStartCommand(dl, 0, 1);
		// Progress 100 in the home circle marks the end of the download.
		Phone.waitFor(() -> MainFragment.getMainFragment().getDownloadCircleView().getProgress() == 100);
		assertEquals(200000, new File(Common.recommend_file_path).length());
		// Once the file is complete, an ACTION_VIEW intent for it must be started to install it.
		Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + Common.recommend_file_path, install.getDataString());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(110));
		// restarted by the system with no intent: nothing to fetch, it stops
		DownLoadService restarted = Robolectric.buildService(DownLoadService.class).create().get();
		// A null intent with the retry flag gives nothing to fetch, so the service must stop
		// itself.
		restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());

		// next start: the two apps once, the newest in the circle; an empty answer keeps the stored max id
		MainActivity next = Home.start();
		// The count stays 2, so the restart adds no duplicates.
		assertEquals(2, rec.getNum());
		// The entry with the higher id, 2, is shown in the big circle.
		assertEquals("应用乙", HomeTest.text(next, R.id.home_big_bottom_text));
		// The fixed pause lets the server's reply arrive before checking that the stored max id is
		// still 2.
		Thread.sleep(1500);
		assertEquals(2, next.getSharedPreferences("recommend_app", Context.MODE_PRIVATE).getInt("maxid", 0));
		// Tapping the download circle must open the app center.
		next.findViewById(R.id.home_download_cicleview).performClick();
		assertEquals(AppCenterActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}
}
