/*
 * Keeps a process-wide table of in-progress downloads keyed by country code, each holding a
 * percent value that starts at 0 when the code is added. Callers add a code, update its percent,
 * read it back and remove it, and getPercent returns null for any code not in the table.
 */
package com.cybevex.OSMDownloader;

import java.util.HashMap;

public class CurrentDownloads {
	/**
	 * Static, so one table lives for the whole process and every caller shares it.
	 */
	private final static java.util.Map<String, Integer> cur_downloads_array = new HashMap<String, Integer>();

	public static void addDwonload(String country_code) {
        if (!cur_downloads_array.containsKey(country_code)) {
            cur_downloads_array.put(country_code, 0);
        }
	}
	
	/**
	 * Only codes already added through addDwonload are updated, and unknown codes are ignored
	 * rather than inserted.
	 */
	public static void changePercent(String country_code, Integer percent) {
		if (cur_downloads_array.containsKey(country_code)) {
			cur_downloads_array.remove(country_code);
			cur_downloads_array.put(country_code, percent);
		}
	}
	
	public static Integer getPercent(String country_code) {
		return cur_downloads_array.containsKey(country_code) ? cur_downloads_array.get(country_code) : null;
	}
	
	public static void removeDwonload(String country_code) {
		if (cur_downloads_array.containsKey(country_code))
			cur_downloads_array.remove(country_code);
	}

	public static boolean inDownload(String country_code) {
		if (cur_downloads_array != null && cur_downloads_array.containsKey(country_code))
			return true;
		else
			return false;
		
	}

}
