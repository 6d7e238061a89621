/*
 * Runs the feedback flow against a local StubServer that stores into a temporary folder, with
 * three PNGs on external storage, one of them inside a hidden .thumbnails folder. FeedbackActivity
 * keeps the selected image paths in the static hashFile list and the text in the static draftText,
 * and clear() resets both after each test so tests do not share state. The tests cover picking two
 * album images and sending, pressing back while the upload task is queued, and a camera photo
 * arriving at a recreated screen. They also cover an empty text and the five-image cap together
 * with the viewer's delete.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.britebex.wisespeeder.activity.AboutActivity;
import com.britebex.wisespeeder.activity.FeedbackActivity;
import com.britebex.wisespeeder.activity.FeedbackImgFileListActivity;
import com.britebex.wisespeeder.activity.FeedbackShowImageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.media.MediaProvider;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File data;

	/**
	 * Writes an 8x8 PNG at the path under external storage, creating parent folders, and returns
	 * the file; a .jpg name still holds PNG bytes.
	 */
	static File image(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Before
	public void phone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		image("DCIM/Camera/a.jpg");
		image("Pictures/b.png");
		// The picker leaves this hidden-folder image out; the first test expects only 2 grid
		// items.
		image(".thumbnails/hidden.jpg");
		data = tmp.newFolder();
		// Uploads land under data/feedback, one folder per submission.
		StubServer.start(data);
	}

	@After
	public void clear() {
		StubServer.stop();
		FeedbackActivity.hashFile.clear();
		FeedbackActivity.draftText = null;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Builds and fully sets up the activity named by the next intent that from started.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aFeedbackWithTwoImagesIsStored() throws Exception {
		AboutActivity about = Home.open(Home.start(), Home.MENU_ABOUT, AboutActivity.class);
		((ListView) about.findViewById(R.id.aboutLv)).performItemClick(null, 0, 0);
		ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(about).getNextStartedActivity()).setup();
		final FeedbackActivity fb = c.get();

		fb.findViewById(R.id.r_Album).performClick();
		FeedbackImgFileListActivity pick = next(fb, FeedbackImgFileListActivity.class);
		final GridView grid = (GridView) pick.findViewById(R.id.img_grid);
		// The grid loads in the background; the 2 items are a.jpg and b.png.
		Phone.waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		pick.findViewById(R.id.img_ok).performClick();
		assertTrue(pick.isFinishing());
		// The pause/resume cycle stands in for returning from the picker; after it the image row
		// is visible and the second thumbnail has a drawable.
		c.pause().resume();
		assertEquals(View.VISIBLE, fb.findViewById(R.id.images_layout).getVisibility());
		assertNotNull(((ImageView) fb.findViewById(R.id.i_2)).getDrawable());

		((EditText) fb.findViewById(R.id.et_registration_content)).setText("清理后还是有点卡");
		fb.findViewById(R.id.bt_Registration).performClick();
		Phone.waitFor(() -> fb.isFinishing());
		assertEquals(fb.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		File[] got = new File(data, "feedback").listFiles();
		assertEquals(1, got.length);
		assertEquals("清理后还是有点卡", Phone.read(new File(got[0], "content.txt")));
		// the text and both images (same-millisecond names no longer overwrite each other)
		assertEquals(Arrays.toString(got[0].list()), 3, got[0].list().length);
		// A successful send empties the static selection.
		assertTrue(FeedbackActivity.hashFile.isEmpty());
	}

	@Test
	public void theBackKeyDuringTheUploadLeavesItsImageInIt() throws Exception {
		// One image is selected before the screen opens, so the upload holds the text and that
		// image, 2 entries in all.
		FeedbackActivity.hashFile.add(image("DCIM/Camera/a.jpg").getPath());
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) fb.findViewById(R.id.et_registration_content)).setText("卡");
		List<Runnable> upload = new ArrayList<Runnable>();
		// Upload tasks are collected instead of run, so the back key is pressed while the task is
		// still queued; running it afterwards shows the image survived.
		ShadowPausedAsyncTask.overrideExecutor(upload::add);
		fb.findViewById(R.id.bt_Registration).performClick();
		fb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		upload.get(0).run();
		Phone.idle();
		assertEquals(2, new File(data, "feedback").listFiles()[0].list().length);
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsAttached() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class).setup();
		c.get().findViewById(R.id.r_Camera).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		// The camera intent's EXTRA_OUTPUT URI names the file the photo is expected in; the test
		// copies a PNG there itself.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bundle state = new Bundle();
		// The screen is saved and destroyed before the photo exists, so the new instance can only
		// learn the photo path from this Bundle.
		c.saveInstanceState(state).pause().stop().destroy();
		try {
			Files.copy(image("DCIM/Camera/a.jpg").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
			FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup(state).get();
			// Request code 1 with RESULT_OK and null data: the path must come from the restored
			// state.
			shadowOf(again).callOnActivityResult(1, Activity.RESULT_OK, null);
			assertEquals(Arrays.asList(photo.getPath()), FeedbackActivity.hashFile);
		} finally {
			// Removes the photo, then its parent and grandparent folders; File.delete fails on a
			// folder that is not empty, so shared folders remain.
			photo.delete();
			photo.getParentFile().delete();
			photo.getParentFile().getParentFile().delete();
		}
	}

	@Test
	public void anEmptyTextSendsNothing() throws Exception {
		FeedbackActivity.hashFile.add(image("DCIM/Camera/a.jpg").getPath());
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		fb.findViewById(R.id.bt_Registration).performClick();
		// Gives any background send time to run; none should, because the text is empty.
		Thread.sleep(300);
		assertEquals(fb.getString(R.string.input_feedback_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(data, "feedback").exists());
		assertFalse(fb.isFinishing());
	}

	@Test
	public void atMostFiveImagesAndTheViewerRemovesTheOneShown() throws Exception {
		File c = image("Pictures/c.png");
		// Three paths already selected leave room for 2 more: clicks on the three grid images
		// (a.jpg, b.png, c.png) add two, and the third click shows the limit toast.
		FeedbackActivity.hashFile.addAll(Arrays.asList("/x/1.jpg", "/x/2.jpg", "/x/3.jpg"));
		FeedbackImgFileListActivity pick = Robolectric.buildActivity(FeedbackImgFileListActivity.class).setup().get();
		final GridView grid = (GridView) pick.findViewById(R.id.img_grid);
		Phone.waitFor(() -> grid.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals("图片不能超过5张", ShadowToast.getTextOfLatestToast());
		pick.findViewById(R.id.img_ok).performClick();
		assertEquals(5, FeedbackActivity.hashFile.size());
		// Index 3 is the fourth entry, the first image picked from the grid.
		String shown = FeedbackActivity.hashFile.get(3);

		FeedbackShowImageListActivity view = Robolectric.buildActivity(FeedbackShowImageListActivity.class,
				new android.content.Intent().putExtra("index", 3)).setup().get();
		// The title is index + 1 over the list size: 3 + 1 = 4, of 5.
		assertEquals("4/5", view.getTitle().toString());
		view.findViewById(R.id.show_delete).performClick();
		assertTrue(view.isFinishing());
		assertEquals(4, FeedbackActivity.hashFile.size());
		assertFalse(FeedbackActivity.hashFile.contains(shown));
		// an empty slot: nothing to show
		assertTrue(Robolectric.buildActivity(FeedbackShowImageListActivity.class,
				new android.content.Intent().putExtra("index", 4)).setup().get().isFinishing());
		// Deleting in the viewer only drops the path from hashFile; the picked file stays on
		// external storage.
		assertTrue(c.exists());
	}
}
