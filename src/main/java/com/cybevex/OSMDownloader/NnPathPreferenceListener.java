/*
 * Handles a click on a settings entry by letting the user choose a directory. On Lollipop and
 * later it asks the settings screen to open its directory picker with code 5. On older releases it
 * starts DirectoryChooserActivity, starting from the path stored under "prefPathNN", and expects a
 * result with request code 1.
 */
package com.cybevex.OSMDownloader;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;

class NnPathPreferenceListener implements Preference.OnPreferenceClickListener {
	NnPathPreferenceListener(Settings settings,
			SharedPreferences sharedPreferences) {
		this.settings = settings;
		this.preferences = sharedPreferences;
	}

	final SharedPreferences preferences;
	final Settings settings;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.openDirectoryPicker(5);
		} else {

			String basePath = preferences.getString("prefPathNN", "");
			Intent openDirIntent = new Intent(settings, DirectoryChooserActivity.class);

			openDirIntent.putExtra("base_selected_dir",
					basePath);

			settings.startActivityForResult(openDirIntent, 1);
		}
		// Returning true tells the preference framework that the click was handled.
		return true;
	}
}
