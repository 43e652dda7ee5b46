/*
 * Downloads one map on a worker thread for the download service, from its URL into a ".tmp" file,
 * then renames it, unpacks it if the current source needs that, and records it in the database.
 * Storage takes one of two paths, used throughout: a document tree URI when the source has one,
 * otherwise a plain directory path. Progress goes to an ongoing notification and to ValueCache
 * under the country code, with DOWNLOAD_CHANGED broadcasts so screens can refresh. A cancel
 * broadcast reaches cancelledKeys through CancelReceiver and is checked once per chunk read. Wake
 * and Wi-Fi locks are held for the whole run, and at the end the receiver is unregistered and the
 * service is told to stop.
 */
package com.cybevex.OSMDownloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.text.format.Formatter;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MapDownloadTask implements Runnable {
	final DownloadService_Service service;
	/**
	 * Country codes whose cancel broadcast has arrived; CancelReceiver writes them and this task
	 * removes them once handled.
	 */
	final Map<String, Boolean> cancelledKeys;
    /**
     * Source id stored with the database row; storage paths are resolved from
     * MapStore.getCurrentSource, not from this field.
     */
    String source;
    MapInfo mapInfo;

    public MapDownloadTask(final DownloadService_Service service, MapInfo mapInfo, String source) {
        this.service = service;
        this.cancelledKeys = new HashMap<String, Boolean>();
        this.source = source;
        this.mapInfo = mapInfo;
    }

	@Override
    public void run() {
        // Each task registers its own receiver, so every running task sees each cancel broadcast,
        // but only the task downloading that country code acts on it.
        IntentFilter intentFilter = new IntentFilter("com.cybevex.OSMDownloader.DOWNLOAD_CANCEL");
        CancelReceiver cancelReceiver = new CancelReceiver(this);
        service.getApplicationContext().registerReceiver(cancelReceiver, intentFilter);

        int downloadedSize = 0;
        // Gives the UI a progress entry for this map; it is removed near the end of run.
        ValueCache.registerKey(mapInfo.getCountryCode());

        Random random = new Random();
        // Random id from 0 to 999, so two tasks usually, but not always, get separate
        // notifications.
        int notificationId = random.nextInt(1000);
        // With the default of true, the success notification is cancelled right after it is
        // posted.
        Boolean hideNotification = PreferenceManager.getDefaultSharedPreferences(service).getBoolean("hideNotificationPref", true);

        MapDownloadDbHelper dbHelper = new MapDownloadDbHelper(service);

        Boolean try_download = true;
        String filename = "";
        String error_message = "";
        int totalSize = 0;
        // Read buffer of 1 KB; each loop pass copies at most this many bytes.
        byte data[] = new byte[1024];

        DocumentFile tmp_file = null;

        NotificationManager mNotifyManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder =
                new Notification.Builder(service);
        mBuilder.setContentTitle(mapInfo.getName())
                .setContentText(service.getText(R.string.download_service_started))
                .setSmallIcon(R.drawable.ic_icon);

        Intent resultIntent = new Intent(service, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens MainActivity above its parent stack.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // Ongoing keeps the user from swiping the notification away during the download; it is
        // cleared when the outcome is posted.
        mBuilder.setOngoing(true);

        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadService_Service.TAG);
        WifiManager wifiManager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, DownloadService_Service.TAG);
        // The partial wake lock keeps the CPU running with the screen off, and the Wi-Fi lock
        // keeps the radio up. If acquiring fails, the error is logged and the download goes on
        // without the locks.
        try
        {
            if (wakeLock != null && !wakeLock.isHeld())
                wakeLock.acquire();

            if (wifiLock != null && !wifiLock.isHeld())
                wifiLock.acquire();
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
            Log.e(DownloadService_Service.TAG, ex.getLocalizedMessage());
        }

        String dir_path;
        String tree_uri_str;

        if (try_download) {

            // A non-null tree_uri_str means the chosen location is a document tree, and it then
            // takes precedence over dir_path for every file operation below.
            dir_path = Utils.getSourcePath(service.getBaseContext(), MapStore.getCurrentSource().getName());
            tree_uri_str = Utils.getSourceLocalPath(service.getBaseContext(), MapStore.getCurrentSource().getName());

            Log.i(DownloadService_Service.TAG, "Map cc: " + mapInfo.getCountryCode() + " File path: " + dir_path + " URL:" + mapInfo.getUrl());

            try
            {
                URL url = new URL(mapInfo.getUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("User-Agent", "OSMDownloader/" + service.getString(R.string.app_version) + " (dev@mail.example)");

                // The file name is the last URL segment; for example, ".../europe/monaco.map"
                // gives "monaco.map".
                filename = mapInfo.getUrl().substring(mapInfo.getUrl().lastIndexOf('/') + 1, mapInfo.getUrl().length());

                // Only plain-path storage is checked up front; the exception thrown here becomes
                // the error shown in the notification.
                if(tree_uri_str == null && ! new File(dir_path).isDirectory()){
                    throw new Exception(service.getString(R.string.dir_not_exist));
                }

                OutputStream output = null;

                // An existing .tmp file is resumed with a Range request
                if(tree_uri_str != null) {

                    Uri tree_uri = Uri.parse(tree_uri_str);
                    DocumentFile pickedDir = DocumentFile.fromTreeUri(service.getApplicationContext(), tree_uri);

                    tmp_file = pickedDir.findFile(filename+".tmp");

                    if (tmp_file != null && tmp_file.exists()) {
                        // The length of the existing partial file becomes the resume offset; for
                        // example, 5000000 bytes sends "Range: bytes=5000000-".
                        downloadedSize = (int) tmp_file.length();
                        Log.d(DownloadService_Service.TAG, "file exist, size: " + downloadedSize);

                        connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                    } else {
                        tmp_file = pickedDir.createFile("application/osmdownloader", filename+".tmp");
                    }
                } else {

                    File tmp_file_dl = new File(dir_path + File.separator + filename + ".tmp");
                    if (tmp_file_dl.exists()){
                        downloadedSize = (int) tmp_file_dl.length();
                        connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                    }
                }

                // getInputStream opens the connection and throws for error statuses such as 404,
                // which ends up in the catch below; the later connect() call is then ignored.
                InputStream input = new BufferedInputStream(connection.getInputStream());

                connection.connect();

                // a server that ignores the range sends the whole file: the .tmp file is written anew
                if (downloadedSize > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // With downloadedSize reset to 0, the output below is opened in truncate mode
                    // ("wt", or append false), so the full body replaces the partial file.
                    downloadedSize = 0;
                }

                // On a 206 response this is the length of the remaining range, not the whole file;
                // it is -1 when the server sends no length.
                totalSize = connection.getContentLength();

                if(tree_uri_str == null) {
                    StatFs stat = new StatFs(dir_path);
                    // Free space is block size times available blocks, multiplied as long to avoid
                    // int overflow. It is only checked for plain directories and only when the
                    // length is known.
                    long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                    if (totalSize != -1 && totalSize > bytesAvailable){
                        throw new Exception(service.getString(R.string.no_available_space));
                    }
                }

                if(tree_uri_str != null) {
                    // "wa" appends to the partial document and "wt" truncates it, matching the
                    // resume decision above.
                    output = service.getContentResolver().openOutputStream(tmp_file.getUri(), downloadedSize > 0 ? "wa" : "wt");
                } else {
                    output = new FileOutputStream(dir_path + File.separator + filename+".tmp", downloadedSize > 0);
                }

                int count;
                int progress_old = 0;
                long total = 0;

                // A known length gives a 0–100 bar; an unknown length shows an indeterminate one.
                if (totalSize != -1) {
                    mBuilder.setProgress(100, 0, false);
                    mNotifyManager.notify(notificationId, mBuilder.build());
                } else {
                    mBuilder.setProgress(0, 0, true);
                    mNotifyManager.notify(notificationId, mBuilder.build());
                }

                // read runs before the cancel check, so the chunk read in the pass that sees the
                // cancel is dropped without being written.
                while ((count = input.read(data)) != -1 && ! cancelledKeys.containsKey(mapInfo.getCountryCode())) {
                    total += count;

                    // Counts already-saved bytes on both sides. Example: resuming at 5000000 with
                    // 5000000 remaining, after 2500000 new bytes the result is (7500000 × 100) /
                    // 10000000 = 75.
                    int progress = (int)(((total+downloadedSize) * 100) / (totalSize+downloadedSize));
                    // Updates happen only when the whole percentage changes, so a download with a
                    // known length posts at most about 100 notifications and broadcasts.
                    if (progress_old != progress) {
                        if (totalSize != -1) {
                            progress_old = progress;
                            mBuilder.setProgress(100, progress_old, false);
                            // The text shows this session's bytes over this response's length, so
                            // a resumed download counts from the resume point.
                            mBuilder.setContentText(Formatter.formatFileSize(service.getBaseContext(), total) + " / " + Formatter.formatFileSize(service.getBaseContext(), totalSize));
                            mNotifyManager.notify(notificationId, mBuilder.build());

                            // ValueCache holds 0 to 100 while downloading; -1 later marks the
                            // unpacking phase.
                            ValueCache.setValue(mapInfo.getCountryCode(), progress_old);
                            Intent intent = new Intent("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED")
                                    .putExtra("reload", false);
                            service.sendBroadcast(intent);
                        }
                    }

                    output.write(data, 0, count);
                }

                input.close();

                output.flush();
                output.close();

                if(cancelledKeys.containsKey(mapInfo.getCountryCode())) {
                    // A non-empty error_message skips the rename, unpack and database steps below.
                    error_message = service.getString(R.string.canceld_by_user);

                    // The partial file is deleted, so a cancelled download starts from zero next
                    // time instead of resuming.
                    if(tree_uri_str != null ) {
                        if (tmp_file != null && tmp_file.exists()) {
                            tmp_file.delete();
                        }
                    } else {
                        File tmp_file_dl = new File(dir_path + File.separator + filename + ".tmp");
                        tmp_file_dl.delete();
                    }

                    cancelledKeys.remove(mapInfo.getCountryCode());
                }
            }
            catch (Exception ex) {
                // Any failure here (network, missing directory, no space) becomes error_message,
                // and the .tmp file is kept, so a later run can resume it with a Range request.
                Crashlytics.log(Log.ERROR, DownloadService_Service.TAG, service.getString(R.string.download_error) + " "+ex.getMessage());
                Crashlytics.logException(ex);
                error_message = service.getString(R.string.download_error) + " "+ex.getMessage();
                ex.printStackTrace();
            }
        } else {
            tree_uri_str = null;
            error_message = "";
            dir_path = "";
        }

        if(tree_uri_str != null) {

            // The final file is produced only after a download with no error and an existing
            // temporary document.
            if(error_message.equals("") && tmp_file != null && tmp_file.exists()){
                Uri tree_uri = Uri.parse(tree_uri_str);
                DocumentFile pickedDir = DocumentFile.fromTreeUri(service.getApplicationContext(), tree_uri);
                DocumentFile dl_file = pickedDir.findFile(filename);

                // An older file with the final name is deleted first, so the rename can take that
                // name.
                if (dl_file != null && dl_file.exists()) {
                    dl_file.delete();
                }

                // After the rename, tmp_file is the handle used below to unpack and delete the
                // downloaded document.
                tmp_file.renameTo(filename);
            }

            if(error_message.equals("") && MapStore.getCurrentSource().needsUnpack()){
                Log.d(DownloadService_Service.TAG, "UNPACK: " + MapStore.getCurrentSource().needsUnpack());
                // -1 tells listeners the map is unpacking rather than downloading.
                ValueCache.setValue(mapInfo.getCountryCode(), -1);
                Intent intent = new Intent("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED")
                        .putExtra("reload", false);
                service.sendBroadcast(intent);
                Log.d(DownloadService_Service.TAG, "running unpack");

                mBuilder.setContentText(service.getString(R.string.unpacking));
                mBuilder.setProgress(0, 0, true);
                mNotifyManager.notify(notificationId, mBuilder.build());

                if(!service.unpackDocument(tmp_file, tree_uri_str)) {
                    error_message = service.getString(R.string.unpack_error);
                }

                // The downloaded archive is deleted after unpacking, whether or not the unpack
                // succeeded.
                tmp_file.delete();
            }
        } else {

            File tmp_file_dl = new File(dir_path + File.separator + filename + ".tmp");
            File dl_file = new File(dir_path + File.separator + filename);

            // The .tmp file gets its final name only when the download ended without an error.
            if(error_message.equals(""))
                tmp_file_dl.renameTo(dl_file);

            if (error_message.equals("") && MapStore.getCurrentSource().needsUnpack()) {

                Log.d(DownloadService_Service.TAG, "UNPACK: " + MapStore.getCurrentSource().needsUnpack());
                ValueCache.setValue(mapInfo.getCountryCode(), -1);
                Intent intent = new Intent("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED")
                        .putExtra("reload", false);
                service.sendBroadcast(intent);

                Log.d(DownloadService_Service.TAG, "running unpack");
                mBuilder.setContentText(service.getString(R.string.unpacking));
                mBuilder.setProgress(0, 0, true);
                mNotifyManager.notify(notificationId, mBuilder.build());

                // Unpacks into the same directory; a false result turns into the unpack error
                // message.
                if (!service.unpackFile(dir_path, dl_file.getPath())) {
                    error_message = service.getString(R.string.unpack_error);
                }
                // As in the tree case, the archive is removed after unpacking whatever the
                // outcome.
                dl_file.delete();
            }
        }

        // Upsert on country code plus source: an existing row gets the new metadata copied onto
        // it, otherwise a row is inserted. Both branches then refresh MapStore and broadcast
        // reload=true.
        if (error_message.equals("")) {
            Log.d(DownloadService_Service.TAG, "add/update map");
            MapInfo existingMap = dbHelper.findMapDownload(mapInfo.getCountryCode(), source);
            if (existingMap != null) {
                Log.d(DownloadService_Service.TAG, "update map. source: " + source);
                existingMap.setName(mapInfo.getName());
                existingMap.setNameLocal(mapInfo.getNameLocal());
                existingMap.setVersion(mapInfo.getVersion());
                existingMap.setUrl(mapInfo.getUrl());
                existingMap.setDate(mapInfo.getDate());
                existingMap.setSize(mapInfo.getSize());
                // Update
                dbHelper.updateMapDownload(existingMap, source);
                MapStore.updateDownloadedMaps(service);

                Intent intent = new Intent("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED")
                        .putExtra("reload", true);

                service.sendBroadcast(intent);
            } else {
                Log.d(DownloadService_Service.TAG, "add map. source: " + source);
                dbHelper.insertMapDownload(mapInfo, source);
                MapStore.updateDownloadedMaps(service);

                Intent intent = new Intent("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED")
                        .putExtra("reload", true);

                service.sendBroadcast(intent);
            }

            mBuilder.setOngoing(false);
            mBuilder.setContentText(service.getString(R.string.download_service_finished_successful))
                    .setProgress(0, 0, false);
            mNotifyManager.notify(notificationId, mBuilder.build());

            // The finished notification is posted first and then cancelled at once when the
            // preference asks to hide it.
            if (hideNotification) {
                mNotifyManager.cancel(notificationId);
            }
        } else {
            mBuilder.setOngoing(false);
            // Error notifications stay until tapped, and auto-cancel removes them on that tap.
            mBuilder.setAutoCancel(true);
            mBuilder.setContentText(error_message)
                    .setProgress(0, 0, false);
            mNotifyManager.notify(notificationId, mBuilder.build());
        }

        // Clears a cancel flag that arrived too late to stop the loop, so it does not linger in
        // the map.
        if(cancelledKeys.containsKey(mapInfo.getCountryCode()))
            cancelledKeys.remove(mapInfo.getCountryCode());

        // Removing the progress entry and sending reload=false lets listeners drop their progress
        // display for this map.
        ValueCache.removeKey(mapInfo.getCountryCode());

        Intent intent = new Intent("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED")
                .putExtra("reload", false);

        service.sendBroadcast(intent);

        MapStore.updateDownloadedMaps(service.getBaseContext());

        try
        {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();

            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        service.getApplicationContext().unregisterReceiver(cancelReceiver);
        // stopSelf() without a start id asks the whole service to stop once this download has
        // finished.
        service.stopSelf();
    }
}
