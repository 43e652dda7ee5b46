package com.cybevex.OSMDownloader;

public class SourceInfo {
	Integer sourceId;
	String name;
	String url;
	String fileName;
	String attribution;
	Boolean enabled;
	Boolean selectable;

	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		this.sourceId = sourceId;
	}

	public Integer getId() {
		return sourceId;
	}

	public Boolean needsUnpack() {
		return selectable;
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

	public String getAttribution() {
		return attribution;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Boolean getSelectable() {
		return selectable;
	}

	public void setSelectable(Boolean selectable) {
		this.selectable = selectable;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
