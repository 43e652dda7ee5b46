package com.cybevex.OSMDownloader;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * Вкладка "Карты по странам": карты текущего источника, сгруппированные по странам
 */
public class MainListFragment extends Fragment implements ExpandableListView.OnChildClickListener {
	String logTag = "OSMDownloader-MainList";
	MapExpandableListAdapter adapter;
	ExpandableListView listView;
	Integer sourceId = -1;
	private BroadcastReceiver receiver;

	public void refreshAdapter() {
		getActivity().runOnUiThread(new ListRefresher(this));
	}

	public void reloadSources() {
		getActivity().runOnUiThread(new RefreshRunnable(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_list, container, false);
		listView = (ExpandableListView) view.findViewById(R.id.expandable_list);
		listView.setOnChildClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED");
		receiver = new ReloadAndSourceReceiver(this);
		getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);

		//источник изменился или карты еще не загружены
		if (MapStore.maps == null || !sourceId.equals(MapStore.getCurrentSource().getId())) {
			onSourceChanged();
		} else {
			setupAdapter();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getApplicationContext().unregisterReceiver(receiver);
	}

	/**
	 * Загружает карты нового источника и создает для них адаптер
	 */
	public void onSourceChanged() {
		//до окончания загрузки список показывает уже загруженные карты
		setupAdapter();
		new LoadMapData(getActivity(), null) {
			//после окончания загрузки; вкладка, ушедшая с экрана, загрузит карты снова в onResume
			@Override
			protected void onPostExecute(ArrayList<MapInfo> loaded) {
				if (isResumed() && MapStore.getCurrentSource() != null) {
					sourceId = MapStore.getCurrentSource().getId();
					setupAdapter();
				}
			}
		}.execute();
	}

	void setupAdapter() {
		adapter = new MapExpandableListAdapter(getActivity(), MapStore.maps != null ? MapStore.maps : new ArrayList<MapInfo>());
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Utils.confirmDownload(getActivity(), adapter.childMaps[groupPosition][childPosition]);
		return true;
	}
}
