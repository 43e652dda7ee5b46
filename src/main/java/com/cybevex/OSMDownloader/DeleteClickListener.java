/*
 * Positive-button handler for the delete confirmation. It looks up the long-pressed row by its
 * list id and removes its database record for the current source. It then deletes the map file,
 * either through the user-picked document tree or from the plain source directory. Finally it
 * rebuilds the downloaded-map cache and forces the list's cursor loader to re-query.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.widget.AdapterView;

import com.crashlytics.android.Crashlytics;

import java.io.File;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final DownloadedListFragment fragment;
    final AdapterView.AdapterContextMenuInfo menuInfo;

    DeleteClickListener(DownloadedListFragment fragment, AdapterView.AdapterContextMenuInfo menuInfo) {
        this.fragment = fragment;
        this.menuInfo = menuInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // menuInfo.id is the adapter's row id for the long-pressed item, which a cursor adapter
        // takes from the cursor's _id column.
        MapInfo chosenItem = fragment.mapDatabase.findMapDownloadById(menuInfo.id);

        // A failed database delete is only logged to Crashlytics; the file removal below still
        // runs.
        try {
            fragment.mapDatabase.deleteMapDownload(chosenItem, String.valueOf(MapStore.getCurrentSource().getId()));
        } catch (Exception e) {
            Crashlytics.logException(e);

            e.printStackTrace();
        }

        String mapsDirect = Utils.getSourcePath(fragment.getActivity(), MapStore.getCurrentSource().getName());
        String localUri = Utils.getSourceLocalPath(fragment.getActivity(), MapStore.getCurrentSource().getName());

        //файл удаляется через выбранную пользователем папку, если она задана
        if (localUri != null) {
            Uri treeUri = Uri.parse(localUri);
            DocumentFile pickedDir = DocumentFile.fromTreeUri(fragment.getActivity(), treeUri);

            DocumentFile goodFile = pickedDir.findFile(chosenItem.getFileName());

            if (goodFile != null) {
                if (goodFile.exists()) {
                    goodFile.delete();
                }
            }
        } else {
            // Without a picked tree the file is expected directly in the source directory;
            // File.delete returns false rather than throwing when the file is absent.
            String fullFilePath = mapsDirect + File.separator + chosenItem.getFileName();
            File file = new File(fullFilePath);
            file.delete();
        }

        // Both steps run after the delete so the reloaded list no longer shows the removed row.
        MapStore.updateDownloadedMaps(fragment.getActivity());
        MapStore.cursorLoader.forceLoad();
    }
}
