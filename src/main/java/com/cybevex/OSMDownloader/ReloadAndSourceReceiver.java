/*
 * Passes broadcasts on to the main list fragment. A "reload" extra set to true reloads its
 * sources; set to false, it only refreshes its adapter. A true "source_change" extra calls
 * onSourceChanged. An intent with neither extra does nothing.
 */
package com.cybevex.OSMDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadAndSourceReceiver extends BroadcastReceiver {

	ReloadAndSourceReceiver(MainListFragment mainList) {
		this.fragment = mainList;
	}

	final MainListFragment fragment;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.hasExtra("reload")) {
			if (intent.getBooleanExtra("reload", false)) {
				fragment.reloadSources();
			} else {
				fragment.refreshAdapter();
			}
		}
		if (intent != null && intent.hasExtra("source_change")) {
			if (intent.getBooleanExtra("source_change", false)) {
				fragment.onSourceChanged();
			}
		}
	}
}
