package com.cybevex.OSMDownloader;

import android.app.Activity;
import android.view.View;

/**
 * Closes the directory chooser with a RESULT_CANCELED result, so the calling screen gets no
 * folder.
 */
class ChooserCancelClickListener implements View.OnClickListener {
    final DirectoryChooserActivity activity;

    ChooserCancelClickListener(DirectoryChooserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
