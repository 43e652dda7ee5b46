package com.cybevex.OSMDownloader;

/**
 * Enumeration of the available tracker kinds.
 */
public enum TrackerType {
	APP_TRACKER,

	GLOBAL_TRACKER,

	ECOMMERCE_TRACKER;
}
