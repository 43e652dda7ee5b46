/*
 * Positive-button handler of the download prompt. On click it starts the download service for the
 * stored map, using the stored context.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final Context context;
	final MapInfo mapToDownload;
	
	DownloadConfirmListener(Context ctx, MapInfo map) {
		context = ctx;
		mapToDownload = map;
	}

	public void onClick(DialogInterface dialog, int id) {
        Utils.startDownloadService(context, mapToDownload);
    }
}
