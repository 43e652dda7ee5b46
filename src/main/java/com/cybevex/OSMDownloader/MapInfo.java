package com.cybevex.OSMDownloader;

import java.util.Locale;

/**
 * Карта из списка источника: <code>, <name>, локальное имя, <date>, <url>, <version>, <size>, <overview>
 */
public class MapInfo {
	// элемент списка с локальным именем карты
	public static final String LOCAL_NAME = "name_local";

	String code;
	String name;
	String nameLocal;
	String date;
	String url;
	String version;
	String size;
	boolean overview = false;

	public MapInfo() {
	}

	public MapInfo(String code, String name, String nameLocal, String date, String url, String version, String size) {
		this.code = code;
		this.name = name;
		this.nameLocal = nameLocal;
		this.date = date;
		this.url = url;
		this.version = version;
		this.size = size;
	}

	public String getCountryCode() {
		return code;
	}

	public void setCountryCode(String code) {
		this.code = code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMapCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameLocal() {
		return nameLocal;
	}

	public void setNameLocal(String nameLocal) {
		this.nameLocal = nameLocal;
	}

	public String getLocalName() {
		return nameLocal;
	}

	public String getTitle() {
		return nameLocal;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isOverview() {
		return overview;
	}

	public void setOverview(boolean overview) {
		this.overview = overview;
	}

	/**
	 * Имя файла, под которым карта сохраняется
	 */
	public String getFileName() {
		return Utils.getFileNameFromUrl(url);
	}

	/**
	 * Название страны, ISO-код которой стоит в начале кода карты
	 */
	public String getCountryName() {
		return new Locale("", code.substring(0, 2)).getDisplayCountry();
	}
}
