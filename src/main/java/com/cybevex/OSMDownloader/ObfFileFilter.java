/*
 * Accepts a file only when its name ends in ".obf", matching case exactly; the directory and the
 * stored rescan task are not used.
 */
package com.cybevex.OSMDownloader;

import java.io.File;
import java.io.FilenameFilter;

class ObfFileFilter implements FilenameFilter {

	ObfFileFilter(MapsRescanTask mapsRescanTask) {
		this.task = mapsRescanTask;
	}

	final MapsRescanTask task;

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".obf");
	}
}
