package com.cybevex.OSMDownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Главный экран: вкладки "Обзор", "Карты по странам" и "Загруженные"
 */
public class MainActivity extends SherlockFragmentActivity {
	String logTag = "OSMDownloader-Main";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		DbHelperHolder.init(this);
		Utils.initDefaultPaths(this);

		// при первом запуске источник задается до загрузки вкладок, а затем предлагается выбрать другой
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean firstRun = sharedPrefs.getBoolean("firstRun", true);
		if (firstRun) {
			sharedPrefs.edit().putBoolean("firstRun", false).commit();
		}
		Utils.initSourceId(this);
		MapStore.loadSourceData(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_overview)
				.setTabListener(new FragmentTabListener<OverviewListFragment>(this, "overview", OverviewListFragment.class)));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_maps)
				.setTabListener(new FragmentTabListener<MainListFragment>(this, "maps", MainListFragment.class)));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_downloaded)
				.setTabListener(new FragmentTabListener<DownloadedListFragment>(this, "downloaded", DownloadedListFragment.class)));

		if (firstRun) {
			SourceChooserDialog.show(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_source:
			SourceChooserDialog.show(this);
			return true;
		case R.id.menu_search:
			startActivity(new Intent(this, Search.class));
			return true;
		case R.id.menu_settings:
			startActivity(new Intent(this, Settings.class));
			return true;
		case R.id.menu_send_log:
			startActivity(new Intent(this, SendLogActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
