/*
 * Holds one MapDownloadDbHelper per process for callers without their own helper.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;

public class DbHelperHolder {
	private static MapDownloadDbHelper instance;

	/**
	 * Returns null until init has run.
	 */
	public static MapDownloadDbHelper getInstance() {
		return instance;
	}

	/**
	 * Each call replaces any earlier helper with a new one.
	 */
	public static void init(Context c) {
		instance = new MapDownloadDbHelper(c);
	}
}
