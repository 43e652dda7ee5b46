/*
 * Confirms the source dialog. It maps the chosen name back to a source id, saves it as sourceID,
 * refreshes the current source and its data, then broadcasts DOWNLOAD_CHANGED with reload and
 * source_change set.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

final class SourceChangeListener implements DialogInterface.OnClickListener {
	final Context context;
	final String[] names;
	/**
	 * One-element holder written by SourceChoiceListener; index 0 is the position in names.
	 */
	final Integer[] selectedSource;
	final SharedPreferences settings;
	
	SourceChangeListener(Context context, String[] names, Integer[] selectedSource, SharedPreferences settings) {
		this.context = context;
		this.names = names;
		this.selectedSource = selectedSource;
		this.settings = settings;
	}

    public void onClick(DialogInterface dialog, int id) {
        // Save the chosen source id, reload the source and broadcast the source change
    	Integer id_to_set = -1;
    	// The loop scans every source without breaking, so on duplicate names the last match wins;
    	// with no match the saved id stays -1.
    	for (int i = 0; i < MapStore.getSources(context).size(); i++) {
    		if (MapStore.getSources(context).get(i).getName().equals(names[selectedSource[0]])) {
    			id_to_set = MapStore.getSources(context).get(i).getSourceId();
    		}
    	}
    	SharedPreferences.Editor editor = settings.edit();
    	
		editor.putInt("sourceID", id_to_set);
		
		editor.commit();
		// The new id is committed before the current source is refreshed.
		MapStore.updateCurrentSource(context);
		MapStore.reloadData();
    	Intent iSource = new Intent("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED").putExtra("reload", true).putExtra("source_change", true);
    	context.sendBroadcast(iSource);
    }
}
