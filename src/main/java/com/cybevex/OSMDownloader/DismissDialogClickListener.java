/*
 * Closes the dialog it is attached to; the stored activity is not used when handling the click.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final DirectoryChooserActivity activity;

    DismissDialogClickListener(DirectoryChooserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
