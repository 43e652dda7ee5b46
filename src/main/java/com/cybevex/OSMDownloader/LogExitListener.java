/*
 * Ends the send-log activity on a click of its dialog button; the dialog and button id passed in
 * are not used.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

class LogExitListener implements DialogInterface.OnClickListener {
	LogExitListener(SendLogActivity sendLogActivity) {
		activity = sendLogActivity;
	}

	final SendLogActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.finish();
	}
}
