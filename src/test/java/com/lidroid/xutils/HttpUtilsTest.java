package com.lidroid.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** A partial file is kept and only the rest is fetched (its zero bytes stay zero). */
	@Test
	public void downloadResumesPartialFile() throws Exception {
		File data = tmp.newFolder();
		new File(data, "files").mkdirs();
		byte[] apk = new byte[20000];
		new Random(1).nextBytes(apk);
		Files.write(new File(data, "files/a.apk").toPath(), apk);
		File target = new File(tmp.newFolder(), "a.apk");
		Files.write(target.toPath(), new byte[5000]);
		StubServer.start(data);

		final Object[] result = new Object[2];
		new HttpUtils().download("http://m.speedapp.example/files/a.apk", target.getPath(), true, false,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						result[1] = total + "/" + current;
					}

					@Override
					public void onSuccess(ResponseInfo<File> info) {
						result[0] = info.result;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						result[0] = error;
					}
				});
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(target, result[0]);
		assertEquals("20000/20000", result[1]);
		byte[] got = Files.readAllBytes(target.toPath());
		assertArrayEquals(new byte[5000], Arrays.copyOf(got, 5000));
		assertArrayEquals(Arrays.copyOfRange(apk, 5000, 20000), Arrays.copyOfRange(got, 5000, got.length));
	}
}
