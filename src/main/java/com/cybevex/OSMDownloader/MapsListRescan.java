/*
 * Holds the shared state and helpers for rescanning map folders. startRescan stores the context
 * and database in static fields, builds a spinner dialog and launches MapsRescanTask, which reads
 * those fields from its background thread. The helpers read a version from a map file header,
 * format a file's modification time, find catalog entries in MapStore.maps by code or by file
 * name, and turn country-name file prefixes into two-letter codes.
 */
package com.cybevex.OSMDownloader;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MapsListRescan {
    /**
     * Created in startRescan; the task shows it, updates it and dismisses it.
     */
    static ProgressDialog progressDialog;
    static MapDownloadDbHelper database;
    static Context context;
	static String logTag = "OSMDownloader-MapsListRescan";
	
	public static void startRescan(Context context) {
        MapsListRescan.context = context;
        database = DbHelperHolder.getInstance();
        // Built here but shown by the task's onPreExecute.
        progressDialog = new ProgressDialog(MapsListRescan.context);
        progressDialog.setMessage(MapsListRescan.context.getString(R.string.searching_downloaded_maps));
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // execute runs last, so the task finds context, database and progressDialog already set.
        new MapsRescanTask().execute();
    }

    public static String readVersion(File mapFile) {

		// Only the first 15 bytes are read; on an I/O error the stack trace is printed and
		// decoding still proceeds on the array as it stands.
		byte[] headerBytes = new byte[15];
		short majorVersion = 0;
		short minorVersion = 0;
		try (BufferedInputStream bin = new BufferedInputStream(new FileInputStream(mapFile))) {
			if (bin.read(headerBytes) != headerBytes.length) {
				// A short header is ignored.
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Bytes 8-9 hold the major and bytes 10-11 the minor version, little-endian.
		byte[] major = new byte[2];
		major[0] = headerBytes[8];
		major[1] = headerBytes[9];
		byte[] minor = new byte[2];
		minor[0] = headerBytes[10];
		minor[1] = headerBytes[11];

		// Example: header bytes 8 to 11 of 02 00 05 00 give major 2 and minor 5, so the result is
		// 2.5; values are signed shorts, so FF FF decodes as -1.
		ByteBuffer buffer = ByteBuffer.wrap(minor);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		minorVersion = buffer.getShort();

		buffer = ByteBuffer.wrap(major);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		majorVersion = buffer.getShort();

		return String.valueOf(majorVersion) + "." + String.valueOf(minorVersion);
	}

	/**
	 * Returns the first catalog entry in MapStore.maps whose map code equals mapID, or null.
	 */
	static MapInfo findMapById(String mapID) {
		for (MapInfo map : MapStore.maps) {
			if (map.getMapCode().equals(mapID)) return map;
		}
		return null;
	}

	 /**
	  * Same scan, matched on the exact file name including its extension.
	  */
	 static MapInfo findMapByFileName(String fileName) {
		 for (MapInfo map : MapStore.maps) {
			 if (map.getFileName().equals(fileName)) return map;
		 }
		 return null;
	 }

	public static String readFileDate(File file) {
		Date lastModDate = new Date(file.lastModified());
		// Formats the last-modified time in the default time zone as year-month-day hour:minute,
		// without seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm"); // Date format
		return formatter.format(lastModDate);
	}

	/**
	 * Each pattern is anchored to the start and replaces only the country-name prefix, so
	 * Great_Britain_North becomes UK_North, and a name matching no prefix is returned unchanged.
	 */
	public static String toCountryCode(String countryName) {
		String countryCode = countryName;
		countryCode = countryCode.replaceFirst("^Albania", "AL");
		countryCode = countryCode.replaceFirst("^Andorra", "AD");
		countryCode = countryCode.replaceFirst("^Armenia", "AM");
		countryCode = countryCode.replaceFirst("^Austria", "AT");
		countryCode = countryCode.replaceFirst("^Belgium", "BE");
		countryCode = countryCode.replaceFirst("^Bosnia", "BA");
		countryCode = countryCode.replaceFirst("^Bulgaria", "BG");
		countryCode = countryCode.replaceFirst("^China", "CN");
		countryCode = countryCode.replaceFirst("^Croatia", "HR");
		countryCode = countryCode.replaceFirst("^Cyprus", "CY");
		countryCode = countryCode.replaceFirst("^Czech", "CZ");
		countryCode = countryCode.replaceFirst("^Estonia", "EE");
		countryCode = countryCode.replaceFirst("^Finland", "FI");
		countryCode = countryCode.replaceFirst("^France", "FR");
		countryCode = countryCode.replaceFirst("^Georgia", "GE");
		countryCode = countryCode.replaceFirst("^Germany", "DE");
		countryCode = countryCode.replaceFirst("^Great_Britain", "UK");
		countryCode = countryCode.replaceFirst("^Hungary", "HU");
		countryCode = countryCode.replaceFirst("^Italy", "IT");
		countryCode = countryCode.replaceFirst("^Kazakhstan", "KZ");
		countryCode = countryCode.replaceFirst("^Latvia", "LV");
		countryCode = countryCode.replaceFirst("^Lithuania", "LT");
		countryCode = countryCode.replaceFirst("^Montenegro", "ME");
		countryCode = countryCode.replaceFirst("^Norway", "NO");
		countryCode = countryCode.replaceFirst("^Poland", "PL");
		countryCode = countryCode.replaceFirst("^Russia", "RU");
		countryCode = countryCode.replaceFirst("^Serbia", "RS");
		countryCode = countryCode.replaceFirst("^Spain", "ES");
		countryCode = countryCode.replaceFirst("^Sri_lanka", "LK");
		countryCode = countryCode.replaceFirst("^Sweden", "SE");
		countryCode = countryCode.replaceFirst("^Thailand", "TH");
		countryCode = countryCode.replaceFirst("^Turkey", "TR");
		countryCode = countryCode.replaceFirst("^UAE", "AE");
		countryCode = countryCode.replaceFirst("^USA", "US");
		countryCode = countryCode.replaceFirst("^Ukraine", "UA");
		return countryCode;
	}
}
