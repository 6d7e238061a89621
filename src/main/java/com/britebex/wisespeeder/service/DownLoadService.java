/*
 * Downloads one file named by the url and filePath extras. Progress is shown in a single
 * custom-layout notification, and in MainFragment's download circle when that fragment is visible.
 * HttpUtil.downLoad drives the HttpCallBack: progress updates the text and bar, success turns the
 * notification into a tap-to-install entry and starts installation, and error cancels the
 * notification. The service stops itself after success or error.
 */
package com.britebex.wisespeeder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.fragment.MainFragment;
import com.britebex.wisespeeder.utils.AndroidUtil;
import com.britebex.wisespeeder.utils.HttpUtil;
import com.britebex.wisespeeder.utils.callback.HttpCallBack;

public class DownLoadService extends Service {

	NotificationManager manager = null;
	Notification notification = null;
	/**
	 * Every notify and cancel uses this id, so each update replaces the same notification instead
	 * of adding a new one.
	 */
	int id = 110;

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = buildNotification(this, id, false);
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.download_notify_layout);
		// The custom view has to be in place before onStartCommand, because every callback writes
		// into notification.contentView.
		notification.contentView = rv;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart by the system brings no intent, so there is nothing to download.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		String url = intent.getStringExtra("url");
		final String filePath = intent.getStringExtra("filePath");
		HttpCallBack callBack = new HttpCallBack() {

			@Override
			public void onSuccess() {
				notification.contentView.setTextViewText(
						R.id.content_view_text1, "点击安装");
				notification.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + filePath),
						"application/vnd.android.package-archive");
				PendingIntent pIntent = PendingIntent.getActivity(
						DownLoadService.this, 0, intent, 0);
				// Tapping the finished notification opens the saved file as an APK through
				// ACTION_VIEW, and FLAG_AUTO_CANCEL removes the notification on that tap.
				notification.contentIntent = pIntent;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				manager.notify(id, notification);
				if (MainFragment.isFragmentVisible()
						&& MainFragment.getMainFragment() != null) {
					MainFragment.getMainFragment().getMemoryBtn()
							.startSmallCicleAnimation();
				}
				AndroidUtil.installFile(DownLoadService.this, filePath);
				stopSelf();
			}

			@Override
			public void onStart() {
				Toast.makeText(DownLoadService.this, "开始下载...",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String msg) {
				Toast.makeText(DownLoadService.this, msg, Toast.LENGTH_SHORT)
						.show();
				manager.cancel(id);
				stopSelf();
			}

			@Override
			public void progress(int progress) {
				notification.contentView.setTextViewText(
						R.id.content_view_text1, progress + "%");
				// The bar max is 100, the same as in onSuccess, so the value reads directly as a
				// percentage. For example, 42 shows "42%" and a bar 42/100 full.
				notification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
				manager.notify(id, notification);
				if (MainFragment.isFragmentVisible()
						&& MainFragment.getMainFragment() != null) {
					MainFragment.getMainFragment().getDownloadCircleView()
							.setProgress(progress);
				}
			}
		};

		manager.notify(id, notification);
		if (MainFragment.isFragmentVisible()
				&& MainFragment.getMainFragment() != null) {
			// The memory button's small circle animation is stopped while the download runs and is
			// started again in onSuccess.
			MainFragment.getMainFragment().getMemoryBtn()
					.stopSmallCicleAnimation();
		}
		HttpUtil.downLoad(url, filePath, callBack);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public Notification buildNotification(Context context, int id,
			boolean canClose) {

		// When canClose is false, as in onCreate, FLAG_ONGOING_EVENT keeps the user from swiping
		// the notification away and no sound is added. Lights are always set: opaque green, 300 ms
		// on and 1000 ms off.
		Notification n = new Notification(R.drawable.app_icon, "安卓管理大师",
				System.currentTimeMillis());
		if (canClose) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}
		n.defaults |= Notification.DEFAULT_LIGHTS;
		n.ledARGB = 0xFF00FF00;
		n.ledOnMS = 300;
		n.ledOffMS = 1000;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		if (!canClose) {
			n.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		return n;
	}

}
