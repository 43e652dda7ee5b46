/*
 * Caches one list row's title, date, downloaded-text and progress views, so MapListAdapter can
 * reuse them through the row tag.
 */
package com.cybevex.OSMDownloader;

import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
    TextView titleView;
    TextView dateView;
    TextView downloadedView;
    ProgressBar progressBar;

    @Override
    public String toString() {
        return "ViewHolder [titleView=" + titleView + ", dateView=" + dateView
                + ", downloadedView=" + downloadedView + "]";
    }
}
