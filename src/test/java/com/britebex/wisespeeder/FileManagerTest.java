/*
 * Creates files of known sizes on Robolectric's external storage, registers MediaProvider under
 * the "media" authority, and drives the file manager from the toolbox. Helpers open the category
 * grid, a category's file list, the long-press menu and the folder browser. The tests check
 * category size sums and storage figures, plus opening, deleting and showing properties of files.
 * They also check folder navigation with back handling, and cut, copy and paste into an empty
 * folder, including refusal of a second file with the same name. The row indices used in the tests
 * follow from the files created in setUp.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.FileSystemActivity;
import com.britebex.wisespeeder.activity.FileSystemHomeActivty;
import com.britebex.wisespeeder.activity.FileTypeActivity;
import com.britebex.wisespeeder.entity.FileType;
import com.britebex.wisespeeder.utils.FileTypeUtil;
import com.britebex.wisespeeder.utils.StorageUtil;
import com.fensadex.utils.common.FileSystemFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.media.MediaProvider;

import static com.britebex.wisespeeder.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * File manager on files put on Robolectric's SD card, with the media provider stand-in registered.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	private File sd;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		sd = Environment.getExternalStorageDirectory();
		put("Music/a.mp3", 2000);
		put("Music/b.mp3", 3000);
		put("Music/live/c.wav", 1000);
		put("DCIM/x.jpg", 4000);
		put("DCIM/y.png", 500);
		put("Movies/m.mp4", 7000);
		put("Movies/n.3gp", 9000);
		put("Docs/t1.txt", 100);
		put("Docs/t2.txt", 200);
		put("Download/p.apk", 30000);
		put("Download/q.apk", 40000);
		put("Download/z.zip", 600);
		put("Download/w.zip", 700);
		// The "other" category takes data.bin and old.dat, 20000 + 11000 = 31000; small.bin at
		// exactly 10240 bytes is not over 10 KB, and .cache.bin is hidden.
		put("data.bin", 20000);
		put("Docs/old.dat", 11000);
		put("small.bin", 10240);
		put(".cache.bin", 50000);
		// An empty folder gives the browser a "空文件夹" row and a paste target.
		new File(sd, "Empty").mkdirs();
	}

	/**
	 * Writes size zero bytes, so only the length matters.
	 */
	private void put(String path, int size) throws Exception {
		File f = new File(sd, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsCategorySizesAndStorage() throws Exception {
		Activity home = home();
		final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.file_system_gridview);
		// The test waits until the last category, "other", reports a nonzero size before reading
		// any sizes.
		waitFor(() -> ((FileType) grid.getAdapter().getItem(6)).getSize() > 0);
		// audio, image, video, txt, apk, zip, other; other = no MIME type, not apk, > 10 KB, not hidden
		long[] sizes = {6000, 4500, 16000, 300, 70000, 1300, 31000};
		// Each expected value sums setUp's files: audio 2000+3000+1000, image 4000+500, video
		// 7000+9000, txt 100+200, apk 30000+40000, zip 600+700.
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], ((FileType) grid.getAdapter().getItem(i)).getSize());
		}
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("图片", text(cell, R.id.filesystem_item_text));
		long total = StorageUtil.getTotalExternalMemorySize();
		long used = total - StorageUtil.getAvailableExternalMemorySize();
		assertTrue(text(home.getWindow().getDecorView(), R.id.file_system_storage_used_text).endsWith("/总共"
				+ com.britebex.wisespeeder.utils.FileUtils.formatFileSize(total)));
		// The expected percent multiplies by 100 before the integer division, truncating, for
		// example 37.9 to 37; long arithmetic keeps used * 100 from overflowing.
		assertEquals((int) (used * 100 / total),
				((ProgressBar) home.findViewById(R.id.file_system_storage_used_progess)).getProgress());

		grid.performItemClick(cell, 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FileTypeActivity.class.getName(), next.getComponent().getClassName());
		// The tapped category travels to FileTypeActivity as the serializable "fileType" extra.
		assertEquals(FileTypeUtil.FileCategory.Image, ((FileType) next.getSerializableExtra("fileType")).getFileCategory());
		home.findViewById(R.id.file_system_btn).performClick();
		assertEquals(FileSystemActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** the file manager, opened from the app's toolbox */
	private static Activity home() throws Exception {
		return Home.tool(Home.start(), R.string.toolbox_file_explore, FileSystemHomeActivty.class);
	}

	/**
	 * The category argument is the grid position; the helper returns once the list has rows.
	 */
	private ListView openType(int category) throws Exception {
		Activity home = home();
		((AdapterView<?>) home.findViewById(R.id.file_system_gridview)).performItemClick(null, category, category);
		Activity act = Home.next(home, FileTypeActivity.class);
		final ListView lv = (ListView) act.findViewById(R.id.lvFileType);
		waitFor(() -> lv.getCount() > 0);
		return lv;
	}

	/**
	 * Calls the long-click listener directly, expects a 5-item menu and clicks one item; the tests
	 * use 1 for cut, 2 for copy, 3 for delete and 4 for properties.
	 */
	private void longPressChoose(ListView lv, int row, int choice) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
		assertEquals(5, menu.getCount());
		menu.performItemClick(menu.getAdapter().getView(choice, null, menu), choice, choice);
	}

	@Test
	public void filesOfOneTypeOpenOnTap() throws Exception {
		ListView lv = openType(0);
		// Audio holds a.mp3, b.mp3 and c.wav; a.mp3 is 2000 bytes, shown as 2000 / 1024 = 1.95KB.
		assertEquals(3, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("a.mp3", text(row, R.id.tvFilename));
		assertEquals("1.95KB", text(row, R.id.tvFileSize));
		assertEquals("c.wav", ((FileSystemFileInfo) lv.getAdapter().getItem(2)).name);

		// Tapping a file opens it with ACTION_VIEW, a file path URI and its MIME type.
		lv.performItemClick(row, 0, 0);
		Intent open = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(new File(sd, "Music/a.mp3").getPath(), open.getData().getPath());
		assertEquals("audio/mpeg", open.getType());
	}

	@Test
	public void deleteAsksThenRemovesFileAndRow() throws Exception {
		// The txt category holds t1.txt and t2.txt.
		ListView lv = openType(3);
		assertEquals(2, lv.getCount());
		longPressChoose(lv, 0, 3);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除这个文件吗?", text(confirm.getWindow().getDecorView(), R.id.voice_clean_all_title));
		assertTrue(new File(sd, "Docs/t1.txt").exists());
		confirm.findViewById(R.id.voice_clean_yes).performClick();
		// Idling the main looper lets the posted deletion and list update run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(sd, "Docs/t1.txt").exists());
		assertEquals(1, lv.getCount());
		assertEquals("t2.txt", ((FileSystemFileInfo) lv.getAdapter().getItem(0)).name);
	}

	@Test
	public void propertiesShowNameSizeCount() throws Exception {
		// In the zip category, w.zip is row 0; its 700 bytes show as 700B.
		ListView lv = openType(5);
		longPressChoose(lv, 0, 4);
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("文件名称：w.zip", text(info, R.id.file_name));
		assertEquals("文件大小：700B", text(info, R.id.file_size));
		assertEquals("文件数量：1", text(info, R.id.file_num));
		assertEquals(new File(sd, "Download/w.zip").getPath(), text(info, R.id.file_path));
	}

	private Activity browser(Activity from) {
		return Home.next(from, FileSystemActivity.class);
	}

	private static FileSystemFileInfo row(Activity act, int pos) {
		ListView lv = (ListView) act.findViewById(R.id.lvFileSystem);
		return (FileSystemFileInfo) lv.getAdapter().getItem(pos);
	}

	private static void tap(Activity act, int pos) {
		ListView lv = (ListView) act.findViewById(R.id.lvFileSystem);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	@Test
	public void browserEntersFoldersAndBackGoesUpThenLeaves() throws Exception {
		Activity home = home();
		home.findViewById(R.id.file_system_btn).performClick();
		Activity act = browser(home);
		assertEquals(View.GONE, act.findViewById(R.id.filesystem_paste_layout).getVisibility());
		// folders first, by name: DCIM Docs Download Empty Movies Music, then files
		assertEquals("DCIM", row(act, 0).name);
		// Folders are ordered DCIM 0, Docs 1, Download 2, Empty 3, Movies 4, Music 5.
		assertEquals("Empty", row(act, 3).name);
		ListView lv = (ListView) act.findViewById(R.id.lvFileSystem);
		assertEquals("空文件夹", text(lv.getAdapter().getView(3, null, lv), R.id.tvFileSize));
		// Music holds a.mp3, b.mp3 and the live folder, so its row reads 3 items.
		assertEquals("共3项", text(lv.getAdapter().getView(5, null, lv), R.id.tvFileSize));
		// Opens Music, where the live folder is first, then opens live, where c.wav is the only
		// file.
		tap(act, 5);
		assertEquals("live", row(act, 0).name);
		tap(act, 0);
		assertEquals("c.wav", row(act, 0).name);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back goes up one level to Music, where a.mp3 follows live.
		assertEquals("a.mp3", row(act, 1).name);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(sd.getAbsolutePath(), text(act.getWindow().getDecorView(), R.id.filesystem_path));
		// At the storage root, back only moved up a level, so the screen is still open; the next
		// back finishes it.
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}

	/**
	 * Long-presses x.jpg, row 0 of the image category, opens the browser started from that list,
	 * taps Empty (row 3) and pastes there.
	 */
	private Activity cutOrCopyToEmpty(int choice) throws Exception {
		ListView lv = openType(1);
		longPressChoose(lv, 0, choice);
		Activity act = browser((Activity) lv.getContext());
		assertEquals(View.VISIBLE, act.findViewById(R.id.filesystem_paste_layout).getVisibility());
		tap(act, 3);
		act.findViewById(R.id.filesystem_paste_btn).performClick();
		return act;
	}

	@Test
	public void cutMovesFileIntoShownFolder() throws Exception {
		Activity act = cutOrCopyToEmpty(1);
		assertEquals("粘贴成功", ShadowToast.getTextOfLatestToast());
		assertEquals("x.jpg", row(act, 0).name);
		assertTrue(new File(sd, "Empty/x.jpg").exists());
		assertFalse(new File(sd, "DCIM/x.jpg").exists());
		assertEquals(View.GONE, act.findViewById(R.id.filesystem_paste_layout).getVisibility());
	}

	@Test
	public void copyKeepsSourceAndRefusesSameNameTwice() throws Exception {
		cutOrCopyToEmpty(2);
		// The copy keeps the full 4000 bytes and the source file stays.
		assertEquals(4000, new File(sd, "Empty/x.jpg").length());
		assertTrue(new File(sd, "DCIM/x.jpg").exists());
		// A second copy of x.jpg into Empty is refused with a toast, the paste bar stays visible,
		// and Empty still holds one file.
		Activity again = cutOrCopyToEmpty(2);
		assertEquals("粘贴失败: 文件不存在或此处已有同名文件", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, again.findViewById(R.id.filesystem_paste_layout).getVisibility());
		assertEquals(1, new File(sd, "Empty").list().length);
	}
}
