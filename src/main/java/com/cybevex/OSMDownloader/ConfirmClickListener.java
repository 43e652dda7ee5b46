/*
 * Confirms the chooser selection, but only when the activity's isValidFile accepts the selected
 * directory.
 */
package com.cybevex.OSMDownloader;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DirectoryChooserActivity activity;

    ConfirmClickListener(DirectoryChooserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean mayDoWrite = activity.isValidFile(activity.selectedDir);
        // If validation fails, nothing happens here and the chooser stays open.
        if (mayDoWrite) {
            activity.returnSelectedFolder();
        }
    }
}
