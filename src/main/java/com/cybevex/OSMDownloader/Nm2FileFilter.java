/*
 * Accepts a file only when its name ends in ".nm2", matching case exactly; the directory and the
 * stored rescan task are not used.
 */
package com.cybevex.OSMDownloader;

import java.io.File;
import java.io.FilenameFilter;

class Nm2FileFilter implements FilenameFilter {
	Nm2FileFilter(MapsRescanTask mapsRescanTask) {
		this.task = mapsRescanTask;
	}

	final MapsRescanTask task;

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".nm2");
	}
}
