/*
 * Runs the rescan off the UI thread. It lists the map folder of the currently selected source,
 * matches each file to a catalog entry in MapStore.maps, and inserts or updates the downloaded-map
 * record for that map code and source id. It depends on MapsListRescan.startRescan having set the
 * static context, database and progress dialog before execute. The dialog is shown before the scan
 * and dismissed afterwards, and MapStore.reloadData runs once the records are written. Only the
 * first source branch reads a real version from file headers, and only for its first file type.
 */
package com.cybevex.OSMDownloader;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

/**
 * The String result carries nothing: scanMaps returns an empty string.
 */
class MapsRescanTask extends AsyncTask<String, Integer, String>{

    @Override
    protected String doInBackground(String... params) {
        // Runs on a background thread and takes its context, database and catalog from static
        // fields in MapsListRescan and MapStore.
        return scanMaps(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background scan starts, so the dialog stays visible for
        // the whole scan.
        MapsListRescan.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        reportProgress(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        onScanFinished(result);
    }

    // Scans the map folder of the current navigation app and records the maps found there.
    protected String scanMaps(String... params) {
        // One branch is chosen by the current source's name; a name that matches none of the four
        // writes nothing and just returns.
        if (MapStore.getCurrentSource().getName().equals("cg7")) {
            String inputPath = Utils.getSourcePath(MapsListRescan.context, "cg7");
            // prepare is called before any lookup in MapStore.maps below.
            MapStore.prepare(MapsListRescan.context);
            File source = new File(inputPath);

            // File.list returns null when the path is not a readable directory, and the null check
            // turns that into an empty scan.
            String [] files = source.list(new CgmapFilenameFilter(this));
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // A file with no catalog entry of the same file name is skipped entirely.
                    MapInfo baseMap = MapsListRescan.findMapByFileName(files[i]);
                    // The version comes from header bytes 8 to 11, for example 2.5, and is
                    // compared with the stored and catalog versions as a plain string.
                    String version = MapsListRescan.readVersion(new File(inputPath + File.separator + files[i]));
                    if (baseMap != null) {
                        // The stored record is looked up by catalog map code together with the
                        // current source id, so each source keeps its own record for a map.
                        MapInfo existingMap = MapsListRescan.database.findMapDownload(baseMap.getMapCode(), MapStore.getCurrentSource().getId().toString());
                        String fileDate = MapsListRescan.readFileDate(new File(inputPath + File.separator + files[i]));
                        if (existingMap != null){
                            // An existing record is rewritten only when its version string
                            // differs, taking the file's modification time as the new date; with
                            // an equal version the record, date included, stays as it is.
                            if (!existingMap.getVersion().equals(version)) // existing version is different from version of file
                            {
                                existingMap.setVersion(version);
                                existingMap.setDate(fileDate);
                                MapsListRescan.database.updateMapDownload(existingMap, MapStore.getCurrentSource().getId().toString());
                            }
                        } else { // no existing map
                            // For a new record, the catalog date is used when the file's version
                            // equals the catalog version, for example both 2.5; otherwise the
                            // file's modification time is recorded.
                            if (baseMap.getVersion().equals(version)) fileDate = baseMap.getDate();
                            // Code, name, title, url and size are copied from the catalog entry;
                            // only the date and version come from the file.
                            MapInfo insertingMap = new MapInfo(baseMap.getMapCode(), baseMap.getName(), baseMap.getTitle(), fileDate,
                                    baseMap.getUrl(), version, baseMap.getSize());
                            MapsListRescan.database.insertMapDownload(insertingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                        }
                    }
                }
            }

            // same but form cgnet
            files = source.list(new CgnetFileFilter(this));
            // Same matching by catalog file name for the second file type in this folder, except
            // that no header is read.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    MapInfo baseMap = MapsListRescan.findMapByFileName(files[i]);
                    // Every file of this type gets the unknown-version string from resources.
                    String version = MapsListRescan.context.getString(R.string.unknown_version);
                    if (baseMap != null) {
                        MapInfo existingMap = MapsListRescan.database.findMapDownload(baseMap.getMapCode(), MapStore.getCurrentSource().getId().toString());
                        String fileDate = MapsListRescan.readFileDate(new File(inputPath + File.separator + files[i]));
                        if (existingMap != null){
                            // A record last written with a header version such as 2.5 differs from
                            // the unknown-version string, so it is overwritten with that string
                            // and the file date.
                            if (!existingMap.getVersion().equals(version)) // existing version is different from version of file
                            {
                                existingMap.setVersion(version);
                                existingMap.setDate(fileDate);
                                MapsListRescan.database.updateMapDownload(existingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                            }
                        } else { // no existing map
                            // The catalog date is used only if the catalog's own version equals
                            // the unknown-version string.
                            if (baseMap.getVersion().equals(version)) fileDate = baseMap.getDate();
                            MapInfo insertingMap = new MapInfo(baseMap.getMapCode(), baseMap.getName(), baseMap.getTitle(), fileDate,
                                    baseMap.getUrl(), version, baseMap.getSize());
                            MapsListRescan.database.insertMapDownload(insertingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                        }
                    }
                }
            }
        } else if (MapStore.getCurrentSource().getName().equals("7Ways")) {
            // Files in this branch are matched by a code derived from the file name, not by
            // catalog file name.
            String inputPath = Utils.getSourcePath(MapsListRescan.context, "7Ways");
            File source = new File(inputPath);
            MapStore.prepare(MapsListRescan.context);

            String [] files = source.list(new SevenWaysFileFilter(this));
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Obtaining country code from file name without its extension
                    String cCode = MapsListRescan.toCountryCode(files[i].split("\\." + "(?=[^\\.]+$)")[0]);
                    // The preceding statement drops the text after the last dot and maps the rest
                    // through toCountryCode, so Germany.v1.bin becomes Germany.v1 and then DE.v1;
                    // the code is logged before the lookup.
                    Log.d(MapsListRescan.logTag, cCode);
                    // The lookup is by exact map code, so the derived code must equal a catalog
                    // code for the file to be recorded.
                    MapInfo baseMap = MapsListRescan.findMapById(cCode);

                    String version = MapsListRescan.context.getString(R.string.unknown_version);
                    if (baseMap != null) {
                        // The derived code keys both the record lookup and the inserted record,
                        // and it equals the catalog entry's code because findMapById matched on
                        // it.
                        MapInfo existingMap = MapsListRescan.database.findMapDownload(cCode, MapStore.getCurrentSource().getId().toString());
                        String fileDate = MapsListRescan.readFileDate(new File(inputPath + File.separator + files[i]));
                        if (existingMap != null){
                            if (!existingMap.getVersion().equals(version)) // existing version is different from version of file
                            {
                                existingMap.setVersion(version);
                                existingMap.setDate(fileDate);
                                MapsListRescan.database.updateMapDownload(existingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                            }
                        } else { // no existing map
                            if (baseMap.getVersion().equals(version)) fileDate = baseMap.getDate();
                            MapInfo insertingMap = new MapInfo(cCode, baseMap.getName(), baseMap.getTitle(), fileDate,
                                    baseMap.getUrl(), version, baseMap.getSize());
                            MapsListRescan.database.insertMapDownload(insertingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                        }
                    }
                }
            }
        } else if (MapStore.getCurrentSource().getName().equals("nn")) {
            // Same flow as the previous branch, with its own folder and file filter.
            String inputPath = Utils.getSourcePath(MapsListRescan.context, "nn");
            File source = new File(inputPath);
            MapStore.prepare(MapsListRescan.context);

            String [] files = source.list(new Nm2FileFilter(this));
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Obtaining country code from file name without its extension
                    String cCode = MapsListRescan.toCountryCode(files[i].split("\\." + "(?=[^\\.]+$)")[0]);
                    Log.d(MapsListRescan.logTag, cCode);
                    // Only files whose derived code matches a catalog map code are recorded, each
                    // with the unknown-version string.
                    MapInfo baseMap = MapsListRescan.findMapById(cCode);

                    String version = MapsListRescan.context.getString(R.string.unknown_version);
                    if (baseMap != null) {
                        MapInfo existingMap = MapsListRescan.database.findMapDownload(cCode, MapStore.getCurrentSource().getId().toString());
                        String fileDate = MapsListRescan.readFileDate(new File(inputPath + File.separator + files[i]));
                        if (existingMap != null){
                            if (!existingMap.getVersion().equals(version)) // existing version is different from version of file
                            {
                                existingMap.setVersion(version);
                                existingMap.setDate(fileDate);
                                MapsListRescan.database.updateMapDownload(existingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                            }
                        } else { // no existing map
                            if (baseMap.getVersion().equals(version)) fileDate = baseMap.getDate();
                            MapInfo insertingMap = new MapInfo(cCode, baseMap.getName(), baseMap.getTitle(), fileDate,
                                    baseMap.getUrl(), version, baseMap.getSize());
                            MapsListRescan.database.insertMapDownload(insertingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                        }
                    }
                }
            }
        } else if (MapStore.getCurrentSource().getName().equals("OsmAnd")) {
            // Files are matched by catalog file name as in the first branch, but every file gets
            // the unknown-version string.
            String inputPath = Utils.getSourcePath(MapsListRescan.context, "OsmAnd");
            File source = new File(inputPath);
            MapStore.prepare(MapsListRescan.context);

            String [] files = source.list(new ObfFileFilter(this));
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Files with no catalog entry of the same name are skipped.
                    MapInfo baseMap = MapsListRescan.findMapByFileName(files[i]);
                    String version = MapsListRescan.context.getString(R.string.unknown_version);
                    if (baseMap != null) {
                        MapInfo existingMap = MapsListRescan.database.findMapDownload(baseMap.getMapCode(), MapStore.getCurrentSource().getId().toString());
                        String fileDate = MapsListRescan.readFileDate(new File(inputPath + File.separator + files[i]));
                        if (existingMap != null){
                            if (!existingMap.getVersion().equals(version)) // existing version is different from version of file
                            {
                                existingMap.setVersion(version);
                                existingMap.setDate(fileDate);
                                MapsListRescan.database.updateMapDownload(existingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                            }
                        } else { // no existing map
                            if (baseMap.getVersion().equals(version)) fileDate = baseMap.getDate();
                            MapInfo insertingMap = new MapInfo(baseMap.getMapCode(), baseMap.getName(), baseMap.getTitle(), fileDate,
                                    baseMap.getUrl(), version, baseMap.getSize());
                            MapsListRescan.database.insertMapDownload(insertingMap, String.valueOf(MapStore.getCurrentSource().getId()));
                        }
                    }
                }
            }
        }
        // The scan's outcome is the database writes, not this value.
        return "";
    }

    // Update the progress dialog
    protected void reportProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        // Sets the dialog's progress to the first reported value.
        MapsListRescan.progressDialog.setProgress(progress[0]);
    }

    // Closes the progress dialog and refreshes the stored map data.
    protected void onScanFinished(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread after every database write of the scan has finished, so reloadData
        // sees the updated records.
        MapsListRescan.progressDialog.dismiss();
        MapStore.reloadData();
    }
}
