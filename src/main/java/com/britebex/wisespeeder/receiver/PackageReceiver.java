/*
 * Keeps the firewall's app data in step with installs and uninstalls, setting the cached
 * IptablesUtils.applications list to null on both.
 */
package com.britebex.wisespeeder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensadex.tools.root.utils.IptablesUtils;

public class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {    
				boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
				// An app update sends PACKAGE_REMOVED with REPLACING true. Only a real uninstall
				// passes the uid to applicationRemoved, or -123 when the extra is absent.
				if (!replacing) {
					int uid = intent.getIntExtra(Intent.EXTRA_UID, -123);
					IptablesUtils.applicationRemoved(context,uid);
					IptablesUtils.applications = null;
				}
			}else if("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())){
				IptablesUtils.applications = null;
			}			
		}		
	}
