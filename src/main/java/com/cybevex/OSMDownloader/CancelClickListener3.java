package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

class CancelClickListener3 implements DialogInterface.OnClickListener {
    final DownloadedListFragment fragment;

    CancelClickListener3(DownloadedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
