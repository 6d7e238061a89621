/*
 * Opens the About screen from the home menu and checks its version line and two-item list. Item 0
 * starts the feedback screen. Item 1 starts a share chooser whose icon file must match the bundled
 * asset.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.britebex.wisespeeder.activity.AboutActivity;
import com.britebex.wisespeeder.activity.FeedbackActivity;
import com.britebex.wisespeeder.utils.AndroidUtil;
import com.jaltalio.appcenter.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheVersionAndItsListOpensFeedbackAndShares() throws Exception {
		final Activity about = Home.open(Home.start(), Home.MENU_ABOUT, AboutActivity.class);
		assertEquals("当前版本: " + AndroidUtil.getVersionName(about),
				((TextView) about.findViewById(R.id.version)).getText().toString());
		ListView list = (ListView) about.findViewById(R.id.aboutLv);
		// The list has no header, so positions 0 and 1 are the two items themselves.
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		list.performItemClick(null, 1, 1);
		// The share chooser starts later than the click, so the test polls for it.
		Phone.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(about.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith(about.getString(R.string.share_body)) && text.contains("http://share.example/d.php"));
		// the icon handed to the share is the asset's copy
		InputStream in = about.getAssets().open("app_icon.png");
		// The asset is read in one read, into a buffer sized by available().
		byte[] asset = new byte[in.available()];
		in.read(asset);
		in.close();
		// Compares it with the file at the share data path that the share step wrote.
		assertArrayEquals(asset, Files.readAllBytes(new File(FileHelper.getShareDatePath(about, "sharedate")).toPath()));
	}
}
