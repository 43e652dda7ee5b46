/*
 * Handles a click on a settings entry by letting the user choose a directory. On Lollipop and
 * later it asks the settings screen to open its directory picker with code 4. On older releases it
 * starts DirectoryChooserActivity, starting from the path stored under "prefPathCG7", and expects
 * a result with request code 0.
 */
package com.cybevex.OSMDownloader;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;

class CgPathPreferenceListener implements Preference.OnPreferenceClickListener {
	final SharedPreferences preferences;
	final Settings settings;

	CgPathPreferenceListener(Settings settings,
			SharedPreferences sharedPreferences) {
		this.settings = settings;
		preferences = sharedPreferences;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.openDirectoryPicker(4);
		} else {
			String basePath = preferences.getString("prefPathCG7", "");
			Intent openDirIntent = new Intent(settings, DirectoryChooserActivity.class);

			openDirIntent.putExtra("base_selected_dir",
					basePath);

			settings.startActivityForResult(openDirIntent, 0);
		}

		// Returning true tells the preference framework that the click was handled.
		return true;
	}
}
