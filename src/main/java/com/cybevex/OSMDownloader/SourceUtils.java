/*
 * Shows a modal single-choice dialog listing the known download sources, with the saved one
 * preselected by matching the sourceID preference against each source's id. On OK it saves the
 * chosen source's id, refreshes the shared global data and posts a download-changed event on the
 * bus.
 */
package com.cybevex.OSMDownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.otto.Produce;

public class SourceUtils {

	public static void ShowChangeSourceDialog(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Integer sid = prefs.getInt("sourceID", -1);
		Integer get_sid = -1;
		
		final String[] sorcesString = new String[GlobalData.getSources(context).size()];
		for (int i = 0; i < GlobalData.getSources(context).size(); i++) {
			sorcesString[i] = ((Source) GlobalData.getSources(context).get(i)).get_title().toString();
    	   // If several sources share the saved id, the last match wins; if none matches, get_sid
    	   // stays -1.
    	   if (sid.equals(((Source) GlobalData.getSources(context).get(i)).get_id()))
    		   get_sid = i;
    	}

		final Integer[] mSelectedID = new Integer[1];
         // With no match, the first source is preselected, so pressing OK without a click picks
         // index 0.
         if (get_sid.equals(-1)) {
        	 get_sid = 0;
        	 mSelectedID[0] = 0;
         } else {
        	 mSelectedID[0] = get_sid;
         }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_source)
            .setSingleChoiceItems(sorcesString, get_sid, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 // A one-element array lets the anonymous listeners share and change the
					 // selection.
					 mSelectedID[0] = which;
				}
          	})
            .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                	Integer sid = -1;
                	for (int i = 0; i < GlobalData.getSources(context).size(); i++) {
                 	   // The selection is mapped back to an id by title, so with duplicate titles
                 	   // the id of the last source with that title is saved.
                 	   if (((Source) GlobalData.getSources(context).get(i)).get_title().equals(sorcesString[mSelectedID[0]]))
                 		   sid = ((Source) GlobalData.getSources(context).get(i)).get_id();
                 	}

                	SharedPreferences.Editor editor = prefs.edit();
                	editor.putInt("sourceID", sid);
                	editor.commit();
                	// The preference is committed first so that GlobalData reads the new current
                	// source. The data then reloads, and subscribers are told with both reload and
                	// source_change set to true.
                	GlobalData.updateCurrentSource(context);
                	GlobalData.reloadData();
                	BusProvider.getInstance().post(produceDownloadChangedEvent(true, true));
                }
            }).setCancelable(false);
        builder.create();
        builder.show();
     }
	
	@Produce
	public static DownloadChangedEvent produceDownloadChangedEvent(boolean reload, boolean source_change) {
		return new DownloadChangedEvent(reload, source_change);
	}

}
