/*
 * Empty button handler; the alert dialog closes itself after the click.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int id) {
    }
}
