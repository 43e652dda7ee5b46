/*
 * Handles the download-changed broadcast that the fragment registers. Its extras pick the list
 * update: a full re-query, a plain redraw, or a reload of the map catalogue after a source switch.
 */
package com.cybevex.OSMDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadChangeReceiver extends BroadcastReceiver {
    final DownloadedListFragment fragment;

    DownloadChangeReceiver(DownloadedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean reload = false;

        //reload = true: перезагрузить данные, иначе только перерисовать список
        if (intent != null && intent.hasExtra("reload")) {
            reload = intent.getBooleanExtra("reload", false);
            if (reload) {
                MapStore.updateDownloadedMaps(fragment.getActivity());
                MapStore.cursorLoader.forceLoad();
            } else {
                fragment.refreshAdapter();
            }
        }

        // Checked independently of "reload", so one intent can both refresh the list and trigger a
        // source reload.
        if (intent != null && intent.hasExtra("source_change")) {
            boolean change = intent.getBooleanExtra("source_change", false);
            if (change) {
                fragment.reloadMaps();
            }
        }
    }
}
