/*
 * Shows the map overview list and asks for download confirmation when a row is tapped. onCreate
 * builds a MapListAdapter over MapStore.maps and runs LoadMapData on it. While the fragment is
 * resumed, an OverviewReloadReceiver listens for DOWNLOAD_CHANGED broadcasts and calls back into
 * refreshAdapter or reloadSources. Both of those pass their work to the activity's UI thread.
 */
package com.cybevex.OSMDownloader;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class OverviewListFragment extends ListFragment {
	String logTag = "OSMDownloader-OverviewList";
	MapListAdapter adapter;
	private BroadcastReceiver receiver;

	/**
	 * The adapter notification runs through runOnUiThread, because list adapters must be changed
	 * on the UI thread.
	 */
	public void refreshAdapter() {
		getActivity().runOnUiThread(new OverviewRefresher(this));
	}

	public void reloadSources() {
		getActivity().runOnUiThread(new SourceReloader(this));
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter(
				"com.cybevex.OSMDownloader.DOWNLOAD_CHANGED");
		// A new receiver is registered on the application context on every resume and unregistered
		// in onPause, so these two calls must stay paired.
		receiver = new OverviewReloadReceiver(this);
		getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);
		if (adapter != null) {
			// Rebinds the adapter to whatever MapStore.maps holds at the moment of resuming.
			adapter.setMaps(MapStore.maps);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getApplicationContext().unregisterReceiver(receiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		adapter = new MapListAdapter(getActivity(), MapStore.maps);
		new LoadMapData(getActivity(), adapter).execute();
		if (adapter != null) {
			setListAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.overview_list, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		MapListAdapter listAdapter = (MapListAdapter) l.getAdapter();
		// The map is looked up by the row id cast to int, not by the position argument.
		MapInfo map = (MapInfo) listAdapter.getItem((int) id);
		Utils.confirmDownload(getActivity(), map);
	}
}
