/*
 * Keeps per-app and per-day traffic statistics current from a background service. onCreate
 * registers a receiver and schedules a repeating alarm that broadcasts its update action. Each
 * broadcast starts a worker thread unless one is flagged as updating. The worker refreshes the day
 * record, takes per-app byte baselines once, then writes the app records.
 */
package com.britebex.wisespeeder.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fensadex.tools.root.common.IptablePackageInfo;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.fensadex.utils.AlarmUtils;
import com.britebex.wisespeeder.database.dao.AppTrafficStatsInfoDao;
import com.britebex.wisespeeder.database.dao.DayTrafficStatsDao;
import com.britebex.wisespeeder.utils.TrafficStatsUtils;

import java.util.List;

public class TrafficStatsService extends Service {

	private UpdateAppTrafficStatsReceiver receiver;
	/**
	 * The worker sets this while it runs, so the receiver skips broadcasts that arrive mid-update.
	 */
	private boolean isUpdating;
	private boolean isInit = true;
	AppTrafficStatsInfoDao appDao;
	DayTrafficStatsDao dayDao;
	List<IptablePackageInfo> initInfos;
	@Override
	public void onCreate() {
		super.onCreate();

		receiver = new UpdateAppTrafficStatsReceiver();
		IntentFilter batFilter = new IntentFilter(
				"com.britebex.wisespeeder.update.appTrafficStats");
		registerReceiver(receiver, batFilter);

		appDao = new AppTrafficStatsInfoDao(this);
		dayDao = new DayTrafficStatsDao(this);

		AlarmUtils.startAlarm(this, AlarmManager.RTC, 999,
				60 * 1000, "com.britebex.wisespeeder.update.appTrafficStats", true);

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {

		AlarmUtils.cancelAlarm(this, 999,
				"com.britebex.wisespeeder.update.appTrafficStats");
		unregisterReceiver(receiver);

		super.onDestroy();
	}

	private class UpdateAppTrafficStatsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction() != null) {
					boolean act = intent.getAction().equals(
							"com.britebex.wisespeeder.update.appTrafficStats");
					if (act) {
						if (!isUpdating) {
							new Thread(new UpdateAppTrafficStatsTread())
									.start();
						}
					}
				}
			}
		}

	}

	private class UpdateAppTrafficStatsTread implements Runnable {

		@Override
		public void run() {
			isUpdating = true;
			dayDao.updateDayTs();
			// The app list is fetched once and reused, so later runs update the same objects; if
			// getApps returns null, the next run tries again.
			if(initInfos==null){
				initInfos = IptablesUtils.getApps(TrafficStatsService.this, false);
			}
			// isInit is cleared only once a list exists, so each uid's total-byte baseline is
			// taken once, on the first run that has data.
			if(isInit&&initInfos!=null){
				isInit = false;
				for (IptablePackageInfo info : initInfos) {
					info.totalBytes = TrafficStatsUtils.getTotalBytesByUid(info.uid);
				}
			}
			TrafficStatsUtils.updateOrCreatAppTsInfos(initInfos, appDao);
			isUpdating = false;
		}

	}

}
