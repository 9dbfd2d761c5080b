/*
 * Hands each received broadcast, with its context, to
 * DownloaderClientMarshaller.startDownloadServiceIfRequired for PvZDownloaderService.
 */
package com.valvizo.pvz_na;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PvZAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        try {
        	System.out.println("Nits::PvZAlarmReceiver::onReceive Starting Download service");
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
						PvZDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
}
