/*
 * Negative-button handler for the delete confirmation dialog; it only cancels the dialog, and its
 * stored fragment is never read.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

class DeleteCancelClickListener implements DialogInterface.OnClickListener {
    final DownloadedListFragment fragment;

    DeleteCancelClickListener(DownloadedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
