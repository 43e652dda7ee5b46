/*
 * Click handler for the update-all button that hands the click to the fragment, which checks
 * premium status before updating.
 */
package com.cybevex.OSMDownloader;

import android.view.View;

class UpdateAllClickListener implements View.OnClickListener {
    final DownloadedListFragment fragment;

    UpdateAllClickListener(DownloadedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onUpdateAllClicked();
    }
}
