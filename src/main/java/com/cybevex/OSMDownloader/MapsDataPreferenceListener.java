/*
 * On click, starts a rescan of the maps list when MapStore holds map data. Otherwise it shows a
 * long toast saying no map data is available. The click is reported as handled in both cases.
 */
package com.cybevex.OSMDownloader;

import android.preference.Preference;
import android.widget.Toast;

class MapsDataPreferenceListener implements Preference.OnPreferenceClickListener {
	final Settings settings;

	MapsDataPreferenceListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (MapStore.maps != null) {
			MapsListRescan.startRescan(settings.context);
		} else {
			Toast.makeText(settings.context,
					settings.getString(R.string.no_available_maps_data), Toast.LENGTH_LONG)
					.show();
		}
		return true;
	}
}
