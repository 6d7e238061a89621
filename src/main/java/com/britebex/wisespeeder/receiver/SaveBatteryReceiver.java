/*
 * Forwards two broadcast actions to SaveBatteryService by starting it with an explicit intent that
 * carries the same action. Any other action starts nothing.
 */
package com.britebex.wisespeeder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.britebex.wisespeeder.service.SaveBatteryService;

public class SaveBatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent saveBatIntent = new Intent(context, SaveBatteryService.class);
		if (action.equals("com.fensadex.root.tools.save.battery")) {
			saveBatIntent.setAction("com.fensadex.root.tools.save.battery");
			context.startService(saveBatIntent);
		} else if (action.equals("com.fensadex.root.tools.notification")) {
			saveBatIntent.setAction("com.fensadex.root.tools.notification");
			context.startService(saveBatIntent);
		}
	}

}
