/*
 * Opens the directory that was tapped in the chooser's list, picked by its position in filesInDir.
 */
package com.cybevex.OSMDownloader;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final DirectoryChooserActivity activity;

    ItemClickListener(DirectoryChooserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.debug("Selected index: %d", position);
        // A null array or a position outside the array is ignored, so a click can never index past
        // the current listing.
        if (activity.filesInDir != null && position >= 0 && position < activity.filesInDir.length) {
            activity.changeDirectory(activity.filesInDir[position]);
        }
    }
}
