/*
 * Dialog button handler that closes the dialog, asks the chooser to create a folder, and shows the
 * result as a short toast.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;
import android.widget.Toast;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final DirectoryChooserActivity activity;

    ErrorDialogClickListener(DirectoryChooserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // createFolder returns a string resource id, which makeText turns into the message text.
        int msgId = activity.createFolder();
        Toast toast = Toast.makeText(activity, msgId, Toast.LENGTH_SHORT);
        toast.show();
    }
}
