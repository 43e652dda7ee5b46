/*
 * Moves the directory chooser up one level from the selected directory.
 */
package com.cybevex.OSMDownloader;

import android.view.View;

import java.io.File;

class ParentDirClickListener implements View.OnClickListener {
    final DirectoryChooserActivity activity;

    ParentDirClickListener(DirectoryChooserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens when no directory is selected or at the file-system root, where
        // getParentFile returns null.
        if (activity.selectedDir != null) {
            File parentDir = activity.selectedDir.getParentFile();
            if (parentDir != null) {
                activity.changeDirectory(parentDir);
            }
        }
    }
}
