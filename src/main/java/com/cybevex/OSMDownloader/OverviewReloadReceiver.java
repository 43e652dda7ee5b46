/*
 * Turns DOWNLOAD_CHANGED broadcasts into overview updates. A "reload" extra set to true reloads
 * sources; set to false, it only refreshes the adapter. A true "source_change" extra reloads map
 * data into the fragment's adapter. Both extras can act on the same intent.
 */
package com.cybevex.OSMDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OverviewReloadReceiver extends BroadcastReceiver {
	OverviewReloadReceiver(OverviewListFragment overviewListFragment) {
		this.fragment = overviewListFragment;
	}

	final OverviewListFragment fragment;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.hasExtra("reload")) {
			if (intent.getBooleanExtra("reload", false)) {
				fragment.reloadSources();
			} else {
				fragment.refreshAdapter();
			}
		}
		if (intent != null && intent.getBooleanExtra("source_change", false)) {
			new LoadMapData(context, fragment.adapter).execute();
		}
	}
}
