/*
 * Finds the maps that cover the selected search result and offers them in a dialog. While a
 * progress dialog shows, doInBackground looks up maps at the latitude and longitude of the
 * selected row and stores them in the search screen's foundMaps. onPostExecute dismisses the
 * progress dialog and lists the resolved maps with a MapChooserClickListener, which starts the
 * download.
 */
package com.cybevex.OSMDownloader;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

class MapChooserTask extends AsyncTask<String, Integer, String> {
	final Search search;

	MapChooserTask(Search search) {
		this.search = search;
	}

	@Override
	protected String doInBackground(String... params) {
		search.foundMaps = search.findMaps(search.adapter.getLatitude(search.selectedPosition),
				search.adapter.getLongitude(search.selectedPosition));
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		search.progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		search.progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		search.progressDialog.dismiss();

		ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
		for (int i = 0; i < search.foundMaps.size(); i++) {
			MapInfo map = search.getMap(search.foundMaps.get(i).toString());
			// Entries whose map cannot be resolved are left out of both lists, so titles and maps
			// keep matching indexes.
			if (map != null) {
				maps.add(map);
				// A missing or empty title falls back to the map's name.
				if (map.getTitle() != null && map.getTitle().length() > 0) {
					items.add(map.getTitle());
				} else {
					items.add(map.getName());
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(search.context).setTitle(
				search.getString(R.string.find_in_maps)).setItems(
				items.toArray(new String[items.size()]),
				new MapChooserClickListener(this, maps));
		builder.show();
	}
}
