/*
 * Event with two flags: DownloadedList requeries when reload is set and rebuilds for a new source
 * when changed_source is set.
 */
package com.cybevex.OSMDownloader;

public class DownloadChangedEvent {
	Boolean reload = false;
	Boolean changed_source = false;

	public DownloadChangedEvent(Boolean _reload) {
		reload = _reload;
	}

	public DownloadChangedEvent(Boolean _reload, Boolean source_updated) {
		reload = _reload;
		changed_source = source_updated;
	}
}
