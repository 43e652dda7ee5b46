/*
 * Accepts a directory entry only when its name ends in lowercase .cgmap; the directory argument is
 * ignored.
 */
package com.cybevex.OSMDownloader;

import java.io.File;
import java.io.FilenameFilter;

class CgmapFilenameFilter implements FilenameFilter {
    final MapsRescanTask task;

    CgmapFilenameFilter(MapsRescanTask mapsRescanTask) {
        task = mapsRescanTask;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".cgmap");
    }
}
