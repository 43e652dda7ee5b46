/*
 * Handles a pick in the map chooser list. It closes the search screen, then starts the download
 * service for the map at the chosen index, so the maps list must be in the same order as the
 * dialog items.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

import java.util.ArrayList;

class MapChooserClickListener implements DialogInterface.OnClickListener {
	final MapChooserTask task;
	final ArrayList<MapInfo> maps;

	MapChooserClickListener(MapChooserTask mapChooserTask, ArrayList<MapInfo> maps) {
		this.task = mapChooserTask;
		this.maps = maps;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.search.finish();
		Utils.startDownloadService(task.search.getApplication(), maps.get(which));

	}
}
