/*
 * Handles the OK button of the big-file warning. It turns the warning off for later downloads,
 * then shows the normal download prompt for the chosen map.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class BigFilesConfirmListener implements DialogInterface.OnClickListener {
	final SharedPreferences sharedPrefs;
	final Context context;
	final MapInfo mapToDownload;
	
	BigFilesConfirmListener(SharedPreferences prefs, Context ctx, MapInfo map) {
		sharedPrefs = prefs;
		context = ctx;
		mapToDownload = map;
	}

	public void onClick(DialogInterface dialog, int id) {
		SharedPreferences.Editor ed = sharedPrefs.edit();
        ed.putBoolean("showBigFilesWarning", false);
        // commit writes synchronously, so the flag is stored before the next dialog appears.
        ed.commit();
        Utils.promptDownload(context, mapToDownload);
    }
}
