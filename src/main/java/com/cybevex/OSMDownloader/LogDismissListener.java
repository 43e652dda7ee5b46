/*
 * Closes the send-log activity when the dialog button this is attached to is clicked, whichever
 * button id arrives.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

class LogDismissListener implements DialogInterface.OnClickListener {
	final SendLogActivity activity;

	LogDismissListener(SendLogActivity sendLogActivity) {
		activity = sendLogActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.finish();
	}
}
