package com.cybevex.OSMDownloader;

import java.util.Comparator;

public class MapNameComparator implements Comparator<Object> {
	final MapExpandableListAdapter adapter;

	public MapNameComparator(MapExpandableListAdapter mapExpandableListAdapter) {
		adapter = mapExpandableListAdapter;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareGroups((CountryGroup) obj1, (CountryGroup) obj2);
	}

	public int compareGroups (CountryGroup group1, CountryGroup group2) {
		return group1.getCountryName().compareTo(group2.getCountryName());
	}
}
