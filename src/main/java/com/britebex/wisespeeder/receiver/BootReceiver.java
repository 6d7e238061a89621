/*
 * Restores app state once the device has booted: it reloads the memory exclude list and the
 * config, shows the float window if the settings allow it, and re-applies the saved firewall
 * rules. GlobalInstance is initialised for every intent received, boot or not, and every such
 * intent also schedules the daily traffic-stats alarm.
 */
package com.britebex.wisespeeder.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.tools.root.utils.IptablesUtils;
import com.fensadex.tools.root.utils.MemorySpecialList;
import com.fensadex.utils.AlarmUtils;
import com.fensadex.utils.FloatUtils;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.service.FloatWidgetService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("BootReceiver", "Intent.ACTION_BOOT_COMPLETED");
		GlobalInstance.init(context);
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			MemorySpecialList.loadExcludeList(context);
			RTConfig.initConfig(context);
			showFloatWindow(context);
			if (IptablesUtils.isEnabled(context)) {
				// If the saved rules fail to apply, the firewall is switched off so the stored
				// enabled flag does not claim rules that are not in place.
				if (!IptablesUtils.applySavedIptablesRules(context)) {
					IptablesUtils.setEnabled(context, false);
				}
			}
		}
		startTrafficStatsAlarm(context);
	}

	private void showFloatWindow(Context context) {
		if (GlobalInstance.showFloatWindow && !GlobalInstance.saveBattery) {
			FloatUtils.showFloatWindow(context, FloatWidgetService.class);
		}
	}

	private void startTrafficStatsAlarm(Context context) {
		// The interval 24*60*60*1000 is 86,400,000 ms, which is one day. The action string is the
		// daily-update action that TrafficStatsReceiver handles.
		AlarmUtils.startAlarm(
				context,
				AlarmManager.RTC,
				999,
				0,
				0,
				24 * 60 * 60 * 1000,
				"com.britebex.wisespeeder.update.day.TrafficStats");
	}

}
