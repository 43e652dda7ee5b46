package com.cybevex.OSMDownloader;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Поиск места через Nominatim и загрузка карты страны, в которой оно находится
 */
public class Search extends ListActivity {
	String logTag = "OSMDownloader-Search";
	EditText searchEdit;
	ProgressDialog progressDialog;
	JSONArray results;
	JSONObject result;
	SearchResultAdapter adapter;
	Context context;
	ArrayList<String> foundMaps = new ArrayList<String>();
	Integer selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		context = this;
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		findViewById(R.id.searchButton).setOnClickListener(new SearchClickListener(this));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedPosition = position;
		new MapChooserTask(this).execute();
	}

	/**
	 * Содержимое ответа на GET-запрос или null при ошибке
	 */
	String getUrlContent(String url) {
		StringBuilder content = new StringBuilder();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", "OSMDownloader/" + getString(R.string.app_version));
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
				String line;
				while ((line = reader.readLine()) != null) {
					content.append(line);
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "request failed: " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return content.toString();
	}

	/**
	 * Коды карт списка в стране, где находится точка
	 */
	ArrayList<String> findMaps(String lat, String lon) {
		ArrayList<String> codes = new ArrayList<String>();
		try {
			JSONObject place = new JSONObject(getUrlContent("http://nominatim.openstreetmap.org/reverse?format=json&lat="
					+ lat + "&lon=" + lon));
			String countryCode = place.getJSONObject("address").getString("country_code").toUpperCase();
			for (MapInfo map : MapStore.maps) {
				if (map.getMapCode().startsWith(countryCode)) {
					codes.add(map.getMapCode());
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "reverse lookup failed: " + e.getMessage());
		}
		return codes;
	}

	MapInfo getMap(String code) {
		for (MapInfo map : MapStore.maps) {
			if (map.getMapCode().equals(code)) {
				return map;
			}
		}
		return null;
	}
}
