/*
 * Shows a non-cancellable, single-choice dialog listing the map sources by name, with the source
 * whose id matches the stored "sourceID" preference checked. SourceChoiceListener and
 * SourceChangeListener, which is attached to the OK button, share the current pick.
 */
package com.cybevex.OSMDownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SourceChooserDialog {

	public static void show(Context context) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Integer sourceId = prefs.getInt("sourceID", -1);
		Integer pos = -1;
		final String[] names = new String[MapStore.getSources(context).size()];
		for (int i = 0; i < MapStore.getSources(context).size(); i++) {
			names[i] = MapStore.getSources(context).get(i).getName().toString();
			if (sourceId.equals(MapStore.getSources(context).get(i).getSourceId())) {
				pos = i;
			}
		}

		// A one-element array lets both listeners read and change the same selection.
		final Integer[] selectedSource = new Integer[1];
		// If no stored id is present (-1) or none matches, the first source is preselected.
		if (pos.equals(-1)) {
			selectedSource[0] = 0;
			pos = 0;
		} else {
			selectedSource[0] = pos;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_source)
		.setSingleChoiceItems(names, pos, new SourceChoiceListener(selectedSource))
		.setPositiveButton(R.string.btnOk, new SourceChangeListener(context, names, selectedSource, prefs))
		.setCancelable(false);
		builder.create();
		builder.show();
	}
}
