package com.britebex.wisespeeder;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Input of the system tool tests: apps in Robolectric's package manager, real APK files built with aapt,
 * and the phone folder of stubs/su.
 */
public class ToolTestSupport {

	public static final File PHONE = new File(System.getProperty("phone.dir", "target/phone"));

	/** installs a package; sourceDir is the path on the phone (e.g. /system/app/X.apk) */
	public static PackageInfo install(String pkg, String label, int versionCode, int flags, int uid, String sourceDir) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.versionName = "1." + versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.uid = uid;
		pi.applicationInfo.sourceDir = sourceDir;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		return pi;
	}

	/** a real (unsigned) APK with only a manifest, built by aapt */
	public static File apk(File dest, String pkg, int versionCode, String label) throws Exception {
		File dir = Files.createTempDirectory("apk").toFile();
		File man = new File(dir, "AndroidManifest.xml");
		Files.write(man.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ pkg + "\" android:versionCode=\"" + versionCode + "\"><application android:label=\"" + label
				+ "\"/></manifest>").getBytes("UTF-8"));
		dest.getParentFile().mkdirs();
		dest.delete();
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", man.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", dest.getPath()).start();
		assertTrue(p.waitFor() == 0 && dest.length() > 0);
		return dest;
	}

	public static String read(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 2000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
