package com.britebex.wisespeeder.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** The manifest's versionCode is 1. */
	@Test
	public void updateOfferedOnlyForNewerApk() throws Exception {
		File data = tmp.newFolder();
		File update = new File(data, "update");
		update.mkdirs();
		new File(update, "WiseSpeeder-1.apk").createNewFile();
		StubServer.start(data);
		assertEquals("", HttpUtil.postuse3(ctx));

		new File(update, "WiseSpeeder-2.apk").createNewFile();
		assertEquals("http://safe.speedapp.example/update/WiseSpeeder-2.apk", HttpUtil.postuse3(ctx));
	}
}
