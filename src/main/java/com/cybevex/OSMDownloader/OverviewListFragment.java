package com.cybevex.OSMDownloader;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.aq;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class OverviewListFragment extends aq {
	String logTag = "OSMDownloader-OverviewList";
	MapListAdapter adapter;
	private BroadcastReceiver receiver;

	public void refreshAdapter() {
		b().runOnUiThread(new OverviewRefresher(this));
	}

	public void reloadSources() {
		b().runOnUiThread(new SourceReloader(this));
	}

	@Override
	public void k() {
		super.k();

		IntentFilter intentFilter = new IntentFilter(
				"com.cybevex.OSMDownloader.DOWNLOAD_CHANGED");
		receiver = new OverviewReloadReceiver(this);
		b().getApplicationContext().registerReceiver(receiver, intentFilter);
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void l() {
		super.l();
		b().getApplicationContext().unregisterReceiver(receiver);
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		b(true);
		new MapsLoadTask(b(), null).execute();
		adapter = new MapListAdapter(b(), MapStore.mapList);
		if (adapter != null) {
			a(adapter);
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.overview_list, container, false);
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_menu, menu);
	}

	@Override
	public boolean a(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.a(item);
	}

	@Override
	public void a(ListView l, View v, int position, long id) {
		MapListAdapter pl = (MapListAdapter) l.getAdapter();
		MapInfo map = (MapInfo) pl.getItem((int) id);
		Utils.confirmDownload(b(), map);
	}
}
