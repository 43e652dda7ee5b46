/*
 * Handles the cancel button on a map row: each click logs the map code, then sends a broadcast
 * with the download-cancel action through the adapter's context, carrying the map code as the
 * cur_map_country_code extra.
 */
package com.cybevex.OSMDownloader;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class DownloadCancelListener implements View.OnClickListener {
    final MapExpandableListAdapter adapter;
    final MapInfo map;

    DownloadCancelListener(MapExpandableListAdapter mapExpandableListAdapter, MapInfo childMap) {
        adapter = mapExpandableListAdapter;
        map = childMap;
    }

    @Override
    public void onClick(View view) {
        Log.d(adapter.logTag, "CLICK: " + map.getMapCode());
        Intent intent = new Intent("com.cybevex.OSMDownloader.DOWNLOAD_CANCEL").
                putExtra("cur_map_country_code", map.getMapCode());
        adapter.context.sendBroadcast(intent);
    }
}
