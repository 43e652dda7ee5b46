/*
 * Watches a directory path for the file events in the mask and tells the directory chooser to
 * reload its listing whenever an event arrives.
 */
package com.cybevex.OSMDownloader;

import android.os.FileObserver;

class DirectoryObserver extends FileObserver {
    final DirectoryChooserActivity activity;

    DirectoryObserver(DirectoryChooserActivity activity, String path, int mask){
        super(path, mask);
        this.activity = activity;
    }

    @Override
    public void onEvent(int event, String path) {
        // Any event type triggers the same full refresh, so several changes in a row cause several
        // reloads.
        activity.debug("FileObserver received event %d", event);
        // Refresh the listing on the UI thread.
        activity.runOnUiThread(new DirectoryRefreshRunnable(this));
    }
}
