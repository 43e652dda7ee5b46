/*
 * Adapts a JSON array of search results to a list view. Each row shows the result's display_name,
 * and its lat and lon strings are kept at the same index for later lookup by position.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAdapter extends BaseAdapter {

	JSONArray results;

	private Context context = null;
	/**
	 * These three lists are filled together in the constructor, so one index refers to the same
	 * result in each.
	 */
	private List<String> displayNamesItems = null;
	private List<String> latItems = null;
	private List<String> longItems = null;

	public SearchResultAdapter(Context context, JSONArray results) {
		this.context = context;
		displayNamesItems = new ArrayList<String>();
		latItems = new ArrayList<String>();
		longItems = new ArrayList<String>();
		this.results = results;
		JSONObject aux;
		for (int i = 0; i < this.results.length(); i++) {
			try {
				aux = this.results.getJSONObject(i);
				displayNamesItems.add(aux.getString("display_name"));
				latItems.add(aux.getString("lat"));
				longItems.add(aux.getString("lon"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the latitude text exactly as it was received, without parsing it into a number.
	 */
	public String getLatitude(Integer position) {
		return latItems.get(position);
	}

	public String getLongitude(Integer position) {
		return longItems.get(position);
	}

	@Override
	public int getCount() {
		return this.displayNamesItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.displayNamesItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on every call; convertView is not used.
		View item = li.inflate(R.layout.search_item, null);
		TextView cur_item = (TextView) item.findViewById(R.id.ItemList_txt);
		cur_item.setText(displayNamesItems.get(position));
		return item;
	}
}
