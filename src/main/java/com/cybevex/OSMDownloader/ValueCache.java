package com.cybevex.OSMDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple class to cache values in memory for the duration of the application
 *
 */
public class ValueCache {

	/**
	 * The cache as a map
	 */
	private static final Map<String, Integer> cache = new HashMap<String, Integer>();
	
	/**
	 * Registers a key in the map 
	 * @param key A unique key value for the cache
	 */
	public static void registerKey(String key) {
		// Registering an existing key keeps its current value and does not reset it to 0.
		if (!cache.containsKey(key)) {
			cache.put(key, 0);
		}
	}
	
	/**
	 * Change a value in the map
	 * @param key - Key of the cache value
	 * @param value - Values to set
	 */
	public static void setValue(String key, Integer value) {
		// Keys that are not registered are ignored, so registerKey must come first.
		if (cache.containsKey(key)) {
			cache.remove(key);
			cache.put(key, value);
		}
	}
	
	/**
	 * Retrieve a value as integer
	 * @param key - Key of cached value to retrieve
	 * @return An integer for the key passed, or null if the key is not registered
	 */
	public static Integer getValue(String key) {
		// Returns null both for a key that is not registered and for a key whose value was set to
		// null.
		return (cache.containsKey(key)) ? cache.get(key) : null;
	}
	
	/**
	 * Remove a key/value pair from map
	 * @param key
	 */
	public static void removeKey(String key) {
		if (cache.containsKey(key)) {
			cache.remove(key);
		}
	}
	
	/**
	 * Check if cache map has a key
	 * @param key The key to check for
	 * @return True if key exists, false otherwise
	 */
	public static boolean hasKey(String key) {
		return (cache == null) ? false : cache.containsKey(key);
	}
	
}
