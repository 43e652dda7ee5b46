/*
 * When the log dialog is cancelled, asks the activity to cancel its log collection task, then
 * closes the send-log activity.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

class LogCancelListener implements DialogInterface.OnCancelListener {
	LogCancelListener(SendLogActivity sendLogActivity) {
		activity = sendLogActivity;
	}

	final SendLogActivity activity;

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.cancelCollectTask();
		activity.finish();
	}
}
