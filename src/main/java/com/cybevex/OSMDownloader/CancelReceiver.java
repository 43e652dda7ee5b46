/*
 * Receives the download-cancel broadcast and records the country code from its extra in the owning
 * task's cancelledKeys, which the task's copy loop checks after each chunk it reads.
 */
package com.cybevex.OSMDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CancelReceiver extends BroadcastReceiver {
    final MapDownloadTask task;

    CancelReceiver(MapDownloadTask task){
        this.task = task;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        String cc = intent.getStringExtra("cur_map_country_code");
        task.cancelledKeys.put(cc, true);
	}
}
