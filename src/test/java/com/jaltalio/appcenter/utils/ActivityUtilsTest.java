package com.jaltalio.appcenter.utils;

import static org.junit.Assert.assertEquals;

import com.jaltalio.appcenter.item.PluginItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void appListPagesAndPraise() throws Exception {
		File data = tmp.newFolder();
		new File(data, "apps").mkdirs();
		Files.write(new File(data, "apps/1.json").toPath(), ("[{\"id\":1,\"tp\":2,\"url\":\"a.apk\",\"images\":[\"a1.png\"]},"
				+ "{\"id\":2,\"tp\":2,\"up\":5},{\"id\":3,\"tp\":2}]").getBytes("UTF-8"));
		StubServer.start(data);

		List<PluginItem> page1 = ActivityUtils.getApiAppCenterInfos(1, 1, 2);
		assertEquals(2, page1.size());
		assertEquals("http://m.speedapp.example/files/a.apk", page1.get(0).getUrl());
		assertEquals("http://m.speedapp.example/files/a1.png", page1.get(0).getImages()[0]);
		assertEquals(3, ActivityUtils.getApiAppCenterInfos(1, 2, 2).get(0).getId());
		assertEquals(0, ActivityUtils.getApiAppCenterInfos(1, 3, 2).size());

		assertEquals(1, ActivityUtils.getApiAppCenterPraise(2));
		assertEquals(0, ActivityUtils.getApiAppCenterPraise(9));
		assertEquals(6, ActivityUtils.getApiAppCenterInfos(1, 1, 2).get(1).getUp());
	}
}
