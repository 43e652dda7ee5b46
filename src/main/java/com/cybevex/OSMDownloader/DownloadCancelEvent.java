/*
 * Event object that only carries a Map reference set by its constructor.
 */
package com.cybevex.OSMDownloader;

public class DownloadCancelEvent {
	Map map = null;

	public DownloadCancelEvent(Map _map) {
		map = _map;
	}
}
