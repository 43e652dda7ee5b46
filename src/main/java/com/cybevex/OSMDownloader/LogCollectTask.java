/*
 * Collects the device log in the background and hands it to a share chooser. onPreExecute shows a
 * progress dialog. doInBackground runs logcat with "-d" plus any extra arguments and reads its
 * output line by line. onPostExecute either trims the text, prepends the activity's additional
 * info and starts a chooser for the activity's send intent, or shows an error dialog when
 * collection returned null.
 */
package com.cybevex.OSMDownloader;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

class LogCollectTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {
	final SendLogActivity activity;

	LogCollectTask(SendLogActivity sendLogActivity) {
		activity = sendLogActivity;
	}

	@Override
	protected StringBuilder doInBackground(ArrayList<String>... params) {
		final StringBuilder log = new StringBuilder();

		try {
			final ArrayList<String> logcatArgs = new ArrayList<String>();

			logcatArgs.add("logcat");
			logcatArgs.add("-d");
			// Only the first argument list is used; with no arguments or a null list, plain
			// "logcat -d" runs.
			final ArrayList<String> extraOptions = params != null
					&& params.length > 0 ? params[0] : null;
			if (extraOptions != null) {
				logcatArgs.addAll(extraOptions);
			}

			final Process process = Runtime.getRuntime().exec(
					logcatArgs.toArray(new String[0]));
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					log.append(line);
					log.append(SendLogActivity.LINE_SEPARATOR);
				}
			} finally {
				// The process is destroyed whether reading ends normally or throws.
				process.destroy();
			}
		} catch (IOException e) {
			Log.e("OSMDownloader-SendLog",
					"LogCollectTask.doInBackground failed", e);
			// A null result makes onPostExecute show the error dialog instead of sending.
			return null;
		}

		return log;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgressDialog(activity
				.getString(R.string.acquiring_log_progress_dialog_message));
	}

	@Override
	protected void onPostExecute(StringBuilder logSb) {
		if (logSb != null) {
			// keep only the last 100000 characters of the log
			final int ix = Math.max(logSb.length() - 100000, 0);
			// Example: a 120000-character log gives ix 20000, so the first 20000 characters are
			// dropped; any log of 100000 characters or fewer gives 0 and is kept whole.
			if (ix > 0) {
				logSb.delete(0, ix);
			}

			if (activity.additionalInfo != null) {
				// Both inserts go at index 0, so the second puts the additional info first, with
				// the separator between it and the log.
				logSb.insert(0, SendLogActivity.LINE_SEPARATOR);
				logSb.insert(0, activity.additionalInfo);
			}

			activity.sendIntent.putExtra(Intent.EXTRA_TEXT, logSb
					.toString());
			activity
					.startActivity(Intent
							.createChooser(
									activity.sendIntent,
									activity.getString(R.string.chooser_title)));

			activity.dismissProgressDialog();
			activity.dismissMainDialog();
			activity.finish();
		} else {
			activity.dismissProgressDialog();

			activity.showErrorDialog(activity
					.getString(R.string.failed_to_get_log_message));
		}
	}
}
