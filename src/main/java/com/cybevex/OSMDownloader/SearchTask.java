/*
 * Sends the encoded text to the Nominatim search service in the background. On completion it
 * parses the JSON array reply into a new SearchResultAdapter, sets that adapter on the search
 * screen's list and dismisses the progress dialog.
 */
package com.cybevex.OSMDownloader;

import android.os.AsyncTask;

import org.json.JSONArray;

class SearchTask extends AsyncTask<String, Integer, String> {
	SearchTask(Search search) {
		this.search = search;
	}

	final Search search;
	String response;

	@Override
	protected String doInBackground(String... params) {
		response = search.getUrlContent("http://nominatim.openstreetmap.org/search?format=json&q="
				+ params[0]);
		return response;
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

		try {
			// Any failure, including a null or non-array reply, is caught below, so the dialog is
			// still dismissed.
			search.results = new JSONArray(response);
			search.adapter = new SearchResultAdapter(search.context, search.results);
			search.getListView().setAdapter(search.adapter);
			search.adapter.notifyDataSetChanged();
			// After the loop, search.result holds the last object in the array.
			for (int i = 0; i < search.results.length(); i++) {
				search.result = search.results.getJSONObject(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		search.progressDialog.dismiss();
	}
}
