package com.cybevex.OSMDownloader;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.AdapterView;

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
        MapInfo chosenItem = fragment.mapDatabase.findMapDownloadById(menuInfo.id);

        try {
            fragment.mapDatabase.deleteMapDownload(chosenItem, String.valueOf(MapStore.getCurrentSource().getId()));
        } catch (Exception e) {
            com.c.a.a_2.a(e);

            e.printStackTrace();
        }

        String mapsDirect = Utils.getSourcePath(fragment.b(), MapStore.getCurrentSource().getName());
        String localUri = Utils.getSourceLocalPath(fragment.b(), MapStore.getCurrentSource().getName());

        //файл удаляется через выбранную пользователем папку, если она задана
        if (localUri != null) {
            Uri treeUri = Uri.parse(localUri);
            android.support.v4.e.a_2 pickedDir = android.support.v4.e.a_2.a(fragment.b(), treeUri);

            android.support.v4.e.a_2 goodFile = pickedDir.b(chosenItem.getFileName());

            if (goodFile != null) {
                if (goodFile.e()) {
                    goodFile.d();
                }
            }
        } else {
            String fullFilePath = mapsDirect + File.separator + chosenItem.getFileName();
            File file = new File(fullFilePath);
            file.delete();
        }

        MapStore.refresh(fragment.b());
        MapStore.cursorLoader.k();
    }
}
