/*
 * Holds the fields of one map source: its id, name, URL, credits and app, and flags for search and
 * unpacking. The Boolean fields can be null until they are set.
 */
package com.cybevex.OSMDownloader;

public class SourceInfo {
	Integer sourceId;
	String name;
	String url;
	String credits;
	String app;
	Boolean search;
	Boolean unpack;

	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * Returns the same value as getSourceId.
	 */
	public Integer getId() {
		return sourceId;
	}

	/**
	 * Returns the same value as getUnpack, and can be null if setUnpack was never called.
	 */
	public Boolean needsUnpack() {
		return unpack;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public Boolean getSearch() {
		return search;
	}

	public void setSearch(Boolean search) {
		this.search = search;
	}

	public Boolean getUnpack() {
		return unpack;
	}

	public void setUnpack(Boolean unpack) {
		this.unpack = unpack;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

}
