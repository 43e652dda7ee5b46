package com.cybevex.OSMDownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Настройки: каталоги карт каждой программы, пересканирование, уведомления и предупреждения
 */
public class Settings extends PreferenceActivity {
	// ключи каталогов карт в порядке кодов запроса (0-3 и 4-7)
	static final String[] pathKeys = { "prefPathCG7", "prefPathNN", "prefPath7Ways", "prefPathOsmAnd" };
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		addPreferencesFromResource(R.xml.preferences);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		findPreference("prefPathCG7").setOnPreferenceClickListener(new CgPathPreferenceListener(this, sharedPrefs));
		findPreference("prefPathNN").setOnPreferenceClickListener(new NnPathPreferenceListener(this, sharedPrefs));
		findPreference("prefPath7Ways").setOnPreferenceClickListener(new SevenWaysPathPreferenceListener(this, sharedPrefs));
		findPreference("prefPathOsmAnd").setOnPreferenceClickListener(new OsmAndPathPreferenceListener(this, sharedPrefs));
		findPreference("prefRescan").setOnPreferenceClickListener(new MapsDataPreferenceListener(this));
		showPaths();
	}

	void showPaths() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (String key : pathKeys) {
			findPreference(key).setSummary(sharedPrefs.getString(key + "LLP", sharedPrefs.getString(key, "")));
		}
	}

	/**
	 * Открывает системный выбор каталога (Lollipop и выше)
	 * @param requestCode - 4-7 по программе
	 */
	void openDirectoryPicker(int requestCode) {
		startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		if (requestCode < 4) {
			// путь от DirectoryChooserActivity
			ed.putString(pathKeys[requestCode], data.getStringExtra("selected_dir"));
		} else {
			// каталог, выбранный через системный выбор; доступ к нему сохраняется и после перезапуска
			getContentResolver().takePersistableUriPermission(data.getData(),
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			ed.putString(pathKeys[requestCode - 4] + "LLP", data.getData().toString());
		}
		ed.commit();
		showPaths();
	}
}
