/*
 * Starts log collection and sending through the activity when its dialog button is clicked; the
 * button id is ignored.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

class LogSendListener implements DialogInterface.OnClickListener {
	final SendLogActivity activity;

	LogSendListener(SendLogActivity sendLogActivity) {
		activity = sendLogActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.collectAndSendLog();
	}
}
