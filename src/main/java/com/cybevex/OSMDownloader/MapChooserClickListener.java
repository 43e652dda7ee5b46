package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

import java.util.ArrayList;

class MapChooserClickListener implements DialogInterface.OnClickListener {
	final MapChooserTask task;
	final ArrayList maps;

	MapChooserClickListener(MapChooserTask mapChooserTask, ArrayList maps) {
		this.task = mapChooserTask;
		this.maps = maps;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.search.finish();
		{
			Utils.startDownloadService(task.search.getApplication(), (MapInfo) maps
					.get(which));
		}

	}
}
