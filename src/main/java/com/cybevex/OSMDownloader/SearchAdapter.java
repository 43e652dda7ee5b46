/*
 * Holds the results of a place search, given as a JSON array, and feeds their display names to a
 * list view. The constructor copies each row's display_name, lat and lon into three lists kept
 * index by index, so a position the user picks can be turned back into coordinates with getLAT and
 * getLON.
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

public class SearchAdapter extends BaseAdapter {

	private Context context = null;
	private List<String> fields = null;
	private List<String> latitudes = null;
	private List<String> longitudes = null;
	 JSONArray JSarr;

	public SearchAdapter(Context context, JSONArray arr) {
		this.context = context;
		fields = new ArrayList<String>();
		latitudes = new ArrayList<String>();
		longitudes = new ArrayList<String>();

		JSarr = arr;
        // When a row throws JSONException, the exception is printed and the loop goes on with the
        // next row.
        for (int i = 0; i < arr.length(); i++) {
        	try {
                JSONObject row = arr.getJSONObject(i);
                fields.add(row.getString("display_name"));
   				latitudes.add(row.getString("lat"));
   				longitudes.add(row.getString("lon"));

        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        }

	}

	/**
	 * The id is a list position; an id outside the list makes List.get throw
	 * IndexOutOfBoundsException.
	 */
	public String getLAT (Integer id) {
		return latitudes.get(id);
	}

	public String getLON (Integer id) {
		return longitudes.get(id);
	}

	@Override
	public int getCount() {
		return fields.size();
	}

	@Override
	public Object getItem(int position) {
		return fields.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.search_item, null);

		TextView txt = (TextView) view.findViewById(R.id.ItemList_txt);
		txt.setText(fields.get(position));
 
		return view;
	}


}
