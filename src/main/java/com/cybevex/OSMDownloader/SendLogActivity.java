package com.cybevex.OSMDownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Отправка журнала (logcat) разработчикам
 */
public class SendLogActivity extends Activity {
	public final static String LINE_SEPARATOR = System.getProperty("line.separator");

	String additionalInfo;
	Intent sendIntent;
	LogCollectTask collectTask;
	AlertDialog mainDialog;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		additionalInfo = getString(R.string.log_device_info, getString(R.string.app_version), Build.MANUFACTURER,
				Build.MODEL, Build.VERSION.RELEASE);

		mainDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.send_log_message)
				.setPositiveButton(R.string.btnSend, new LogSendListener(this))
				.setNegativeButton(R.string.btnExit, new LogExitListener(this))
				.setOnCancelListener(new LogCancelListener(this))
				.show();
	}

	@SuppressWarnings("unchecked")
	void collectAndSendLog() {
		collectTask = (LogCollectTask) new LogCollectTask(this).execute(new ArrayList<String>());
	}

	void cancelCollectTask() {
		if (collectTask != null && collectTask.getStatus() == AsyncTask.Status.RUNNING) {
			collectTask.cancel(true);
			collectTask = null;
		}
	}

	void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new LogCancelListener(this));
		progressDialog.show();
	}

	void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	void dismissMainDialog() {
		if (mainDialog != null && mainDialog.isShowing()) {
			mainDialog.dismiss();
			mainDialog = null;
		}
	}

	void showErrorDialog(String errorMessage) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(errorMessage)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton(R.string.btnOk, new LogDismissListener(this))
				.show();
	}
}
