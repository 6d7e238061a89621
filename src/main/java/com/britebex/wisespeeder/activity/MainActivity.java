/*
 * Entry screen that sets up the display, resource, root, settings and iptables helpers and then
 * shows MainFragment in fragmentMain. The first creation in the process also runs startup work: it
 * prepares directories and config, mounts as root, starts background loads, checks for updates,
 * starts the float window, notification or battery service, and installs busybox and iptables when
 * they are missing. The update check runs on a worker thread and comes back to the UI thread for a
 * confirmation dialog. The APK is then downloaded and handed to the installer only if its
 * signatures match this app's.
 */
package com.britebex.wisespeeder.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalio.appcenter.utils.FileHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.fensadex.command.RootUtils;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.utils.BusyboxUtils;
import com.fensadex.tools.root.utils.CustomPackageUtils;
import com.fensadex.tools.root.utils.DirHelper;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.fensadex.utils.FloatUtils;
import com.fensadex.utils.NetworkUtils;
import com.fensadex.utils.ResourceUtils;
import com.fensadex.utils.UIUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.common.Logging;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.fragment.MainFragment;
import com.britebex.wisespeeder.service.FloatWidgetService;
import com.britebex.wisespeeder.service.SaveBatteryService;
import com.britebex.wisespeeder.utils.DateUtil;
import com.britebex.wisespeeder.utils.HttpUtil;
import com.britebex.wisespeeder.utils.SystemCompUtil;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;
import com.britebex.wisespeeder.utils.WiseNotificationUtils;
import com.britebex.wisespeeder.view.FileDeleteDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {
	/**
	 * This flag is static, so it lasts for the whole process: later recreations of this activity,
	 * for example after rotation, skip initOnce while the process stays alive.
	 */
	protected static boolean oneTimeRun = false;
	private MainFragment mainFragment;

	private FragmentManager mFragMgr;
	private HttpUtils http;
	/**
	 * Holds the download started by downAndInstallApk. It stays null until an update is accepted,
	 * and onDestroy cancels it when it is set.
	 */
	private HttpHandler handler = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mFragMgr = getFragmentManager();
		mainFragment = new MainFragment();
		super.onCreate(savedInstanceState);
		// init() sets up the root, option and resource helpers before initOnce() uses them.
		init();
		if (!oneTimeRun) {
			this.oneTimeRun = true;
			initOnce();
		}

		setContentView(R.layout.layout_main);

		showFragments(mainFragment);

	}
	
	/**
	 * Replaces whatever is in fragmentMain and tags it with the class's simple name, for example
	 * MainFragment. The commit is asynchronous, so the swap happens after this method returns.
	 */
	public void showFragments(Fragment fragment){
		FragmentTransaction trans = mFragMgr.beginTransaction();
		String tag = fragment.getClass().getSimpleName();

		trans.replace(R.id.fragmentMain, fragment,tag);

		trans.commit();
	}

	public void initOnce() {
		DirHelper.makeDir(this);
		RTConfig.initConfig(this);

		// mountRW is tried first. A rejected root request is only logged, so the remaining startup
		// steps still run.
		RootUtils.mountRW();
		if (RootUtils.isRejected()) {
			Logging.e("MainActivity", "root permission is rejected");
		}



		loadNetworkStatus();
		loadExcludeListT();

		loadCustomPackageListT();

		if (GlobalInstance.autoUpdate) {
			checkNewApp();
		}
		if ((!GlobalInstance.saveBattery) && (GlobalInstance.showFloatWindow)) {
			if (!FloatWidgetService.isAlive) {
				FloatUtils.showFloatWindow(this, FloatWidgetService.class);
			}
		}
		if (GlobalInstance.showNotify) {
			WiseNotificationUtils.showMainNotification(this);
		}

		if (GlobalInstance.saveBattery) {
			if (!SaveBatteryService.isRunning()) {
				startService(new Intent(this, SaveBatteryService.class));
			}
		}
		if (!BusyboxUtils.isAppletReady()) {
			Logging.e("BusyboxUtils is installing");
			SystemCompUtil.doInstallFile(SystemCompUtil.COMP_BUSYBOX);
		}
		if (!RootUtils.hasIptables()) {
			Logging.e("Iptables is installing");
			SystemCompUtil.doInstallFile(SystemCompUtil.COMP_IPTABLES);
		}

		// A stored month of 0 means there is no baseline yet, so the current month and the total
		// mobile byte count are saved as the starting point for traffic stats.
		if (RTConfig.getTrafficStatsMonth(this) == 0) {
			RTConfig.setTrafficStatsMonth(this, DateUtil.getCurrentMonth());
			RTConfig.setInitTrafficStats(this, TrafficStatsUtils.getTotalMobileBytes());
		}

	}

	private void checkNewApp() {
		// A new cached pool is made for this one task. The network check runs off the UI thread,
		// and only a non-empty result leads to the dialog.
		ExecutorService e = Executors.newCachedThreadPool();
		e.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = HttpUtil.checkUpdate(MainActivity.this);
					if(!TextUtils.isEmpty(result)){
						// The result string is passed on as the download URL, and the APK is saved
						// as WiseSpeederNew.apk in the app's download path.
						final String filepath = FileHelper.getDownPath(MainActivity.this, "WiseSpeederNew.apk");
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(result,filepath);
							}
						});
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

	}

	/**
	 * Reuses FileDeleteDialog with the update_tag text. Its confirm callback, onDelete, is what
	 * starts the download.
	 */
	private void showUpdateDialog(final String url, final String filepath){
		new FileDeleteDialog(this,new FileDeleteDialog.OnDelete() {
			@Override
			public void onDelete() {
				downAndInstallApk(url, filepath);
			}
		} ,R.string.update_tag).show();
	}

	private void downAndInstallApk(final String url, final String filepath){
		if (http == null) {
			http = new HttpUtils();
		}
		handler = http.download(url, filepath, false, false, new RequestCallBack<File>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.e("TAG",total+"---onLoading---"+current);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The archive is handed to the installer only when its signatures equal this
				// app's. Otherwise the file stays on disk and only a log line is written.
				if (!hasSameSignatures(filepath)) {
					Log.e("TAG", "onSuccess signature mismatch " + filepath);
					return;
				}
				installFile(filepath);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("TAG","onFailure"+error.getExceptionCode());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler!= null){
			handler.cancel(true);
		}
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, and its signature
	 * array equals the installed app's element by element in the same order. Any exception gives
	 * false.
	 */
	private boolean hasSameSignatures(String apkpath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	private void installFile(String apkpath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://"+apkpath), "application/vnd.android.package-archive");
		Log.i("TAG","install file://"+apkpath);
		startActivity(intent);
	}



	public void init() {
		UIUtils.initDisplayMetrics(MainActivity.this, getWindowManager(), false);
		ResourceUtils.init(MainActivity.this);
		RootUtils.init(MainActivity.this);
		GlobalInstance.init(MainActivity.this);
		IptablesUtils.init();
		IptablesUtils.setEnabled(MainActivity.this, true);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open tool box. Otherwise it sends the user to the home screen,
		// which leaves this activity in the background instead of finishing it.
		if (mainFragment != null && mainFragment.isToolBoxOpen()) {
			mainFragment.closeToolBox();
		}else{
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}

	/**
	 * The exclude list and the custom package list each load on their own thread, so initOnce
	 * returns without waiting for them.
	 */
	private void loadExcludeListT() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MemorySpecialList.loadExcludeList(MainActivity.this);
			}
		}).start();
	}

	public void loadCustomPackageListT() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomPackageUtils.loadCustomPackages();
			}
		}).start();
	}

	private void loadNetworkStatus() {
		NetworkUtils.doGetNetworkInfoT(this);
	}
}
