package com.cybevex.OSMDownloader;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;

class SevenWaysPathPreferenceListener implements Preference.OnPreferenceClickListener {
	final SharedPreferences preferences;
	final Settings settings;

	SevenWaysPathPreferenceListener(Settings settings,
			SharedPreferences sharedPreferences) {
		this.settings = settings;
		preferences = sharedPreferences;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.openDirectoryPicker(6);
		} else {
			String basePath = preferences.getString("prefPath7Ways", "");
			Intent openDirIntent = new Intent(settings, DirectoryChooserActivity.class);

			openDirIntent.putExtra("base_selected_dir",
					basePath);

			settings.startActivityForResult(openDirIntent, 2);
		}

		return true;
	}
}
