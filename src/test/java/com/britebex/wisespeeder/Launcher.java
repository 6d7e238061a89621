/*
 * Renders one activity under Robolectric's native graphics and writes it as a PNG under
 * target/screens. The activity is chosen by the activity system property, with MainActivity as the
 * default. A media content provider and a stub server are set up first, and the server serves
 * files that serverData() writes. MainActivity always starts first; any other activity is built
 * once the main looper has run, and then its decor view is drawn into a bitmap and saved.
 */
package com.britebex.wisespeeder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.britebex.wisespeeder.activity.MainActivity;

import stubs.media.MediaProvider;
import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (not a test: the normal run skips it).
 * mvn -B test -Dtest=Launcher [-Dactivity=com.britebex.wisespeeder.activity.SomeActivity]
 * writes target/screens/<Activity>.png. The server stand-in serves target/launcher-server, which it fills.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		// An unknown class name throws ClassNotFoundException; a class that is not an Activity
		// fails later, when it is built.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
				System.getProperty("activity", MainActivity.class.getName()));
		// Registers the media stub under the authority media so queries made during setup resolve
		// to it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		StubServer.start(serverData());
		// the app's start first, as on the phone; another activity then opens over it
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (cls != MainActivity.class) {
			// Lets the main screen's queued work run before the second activity opens.
			shadowOf(Looper.getMainLooper()).idle();
			activity = Robolectric.buildActivity(cls).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The decor view's size comes from layout under the configured qualifiers; at xhdpi one dp
		// is two pixels, so the 360dp width gives 720 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + cls.getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
		StubServer.stop();
	}

	/** the server stand-in's folder: two skins, a recommended app and two apps in each app-center tab */
	private static File serverData() throws Exception {
		File data = new File("target/launcher-server");
		new File(data, "files").mkdirs();
		new File(data, "apps").mkdirs();
		// Colors and names pair by index: each name gets a 64x64 square filled with its color.
		int[] colors = { 0xff3a7bd5, 0xff2e8b57, 0xffd2691e, 0xff8a2be2 };
		String[] names = { "skin1", "skin2", "rec1", "app" };
		for (int i = 0; i < names.length; i++) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(colors[i]));
			g.fillRect(0, 0, 64, 64);
			ImageIO.write(image, "png", new File(data, "files/" + names[i] + ".png"));
		}
		write(new File(data, "skins.json"), "[{\"id\":1,\"name\":\"海洋\",\"images\":\"skin1.png\"},"
				+ "{\"id\":2,\"name\":\"森林\",\"images\":\"skin2.png\"}]");
		write(new File(data, "recommend.json"),
				"[{\"id\":1,\"name\":\"推荐应用\",\"images\":\"rec1.png\",\"url\":\"rec1.apk\"}]");
		// There are three tab files with two apps each and ids tab * 10 + i, giving 1 and 2, 11
		// and 12, and 21 and 22, all using app.png as their icon.
		for (int tab = 0; tab < 3; tab++) {
			StringBuilder json = new StringBuilder("[");
			for (int i = 1; i <= 2; i++) {
				int id = tab * 10 + i;
				json.append(i > 1 ? "," : "").append("{\"id\":").append(id).append(",\"tp\":2,\"name\":\"应用")
						.append(id).append("\",\"url\":\"a").append(id).append(".apk\",\"referer\":\"com.example.a")
						.append(id).append("\",\"icon\":\"app.png\",\"appsigdesc\":\"演示应用\",\"size\":\"1K\",")
						.append("\"company\":\"演示\",\"images\":[],\"ishots\":1,\"isbest\":1}");
			}
			write(new File(data, "apps/" + tab + ".json"), json.append("]").toString());
		}
		return data;
	}

	private static void write(File file, String text) throws Exception {
		// UTF-8 keeps the Chinese names intact whatever the platform charset is.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
