/*
 * Runnable that makes the fragment's adapter redraw its rows from the current cursor, posted to
 * the UI thread.
 */
package com.cybevex.OSMDownloader;

class NotifyDataChangedRunnable implements Runnable {
    final DownloadedListFragment fragment;

    NotifyDataChangedRunnable(DownloadedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
