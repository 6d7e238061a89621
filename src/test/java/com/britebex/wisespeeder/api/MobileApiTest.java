package com.britebex.wisespeeder.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.britebex.wisespeeder.entity.SkinItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MobileApiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void skinsAboveMaxIdOnly() throws Exception {
		File data = tmp.newFolder();
		Files.write(new File(data, "skins.json").toPath(),
				"[{\"id\":1,\"name\":\"a\",\"images\":\"s1.jpg\"},{\"id\":3,\"name\":\"b\",\"images\":\"s3.jpg\"}]".getBytes("UTF-8"));
		StubServer.start(data);

		List<SkinItem> items = MobileApi.getSkinItems(ctx, 1, "2");
		assertEquals(1, items.size());
		assertEquals(3, items.get(0).getId());
		assertEquals("http://safe.speedapp.example/files/s3.jpg", items.get(0).getImages());
		// nothing above the highest id: an empty list, not a failure
		assertTrue(MobileApi.getSkinItems(ctx, 3, "2").isEmpty());
	}

	@Test
	public void feedbackIsStored() throws Exception {
		File data = tmp.newFolder();
		StubServer.start(data);
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

		String reply = MobileApi.postFeedback(ctx, "很好用", Collections.singletonMap("1.jpg", bmp));
		assertEquals("{\"status\":1}", reply);
		File[] dirs = new File(data, "feedback").listFiles();
		assertEquals(1, dirs.length);
		assertEquals("很好用", new String(Files.readAllBytes(new File(dirs[0], "content.txt").toPath()), "UTF-8"));
		assertTrue(new File(dirs[0], "1.jpg").isFile());
		// no text: refused
		assertEquals("{\"status\":0}", MobileApi.postFeedback(ctx, " ", null));
	}
}
