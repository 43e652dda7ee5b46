/*
 * Orders country groups by country name using String.compareTo, which is case-sensitive, so
 * uppercase initials sort before lowercase ones.
 */
package com.cybevex.OSMDownloader;

import java.util.Comparator;

public class MapNameComparator implements Comparator<CountryGroup> {
	final MapExpandableListAdapter adapter;

	public MapNameComparator(MapExpandableListAdapter mapExpandableListAdapter) {
		adapter = mapExpandableListAdapter;
	}

	@Override
	public int compare(CountryGroup group1, CountryGroup group2) {
		return compareGroups(group1, group2);
	}

	public int compareGroups (CountryGroup group1, CountryGroup group2) {
		return group1.getCountryName().compareTo(group2.getCountryName());
	}
}
