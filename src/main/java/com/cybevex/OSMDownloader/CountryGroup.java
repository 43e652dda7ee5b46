package com.cybevex.OSMDownloader;

/**
 * Группа карт одной страны
 */
public class CountryGroup {
	String countryName;
	String countryCode;

	public CountryGroup(String countryName, String countryCode) {
		this.countryName = countryName;
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CountryGroup && countryName.equals(((CountryGroup) o).countryName);
	}

	@Override
	public int hashCode() {
		return countryName.hashCode();
	}
}
