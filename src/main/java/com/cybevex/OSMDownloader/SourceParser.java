/*
 * Loads the list of map sources from XML and stores it in MapStore. loadSources opens one input,
 * parses it with a namespace-aware SAX parser driven by SourceXmlHandler, and returns the
 * handler's list. If parsing throws, it logs the error, returns null and leaves MapStore
 * unchanged.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SourceParser {

	static String logTag = "OSMDownloader-SourceParser";

	public static ArrayList<SourceInfo> loadSources(Context context) {

		ArrayList<SourceInfo> sources = null;
		InputStream in_s = null;
		final String userSourcesFileName = "usersources.xml";
		final String sourcesFileName = "sources.xml";
		// Both candidate files are in an OSMDownloader folder at the root of external storage.
		final String sd_card = Environment.getExternalStorageDirectory() + File.separator
		+ "OSMDownloader" + File.separator ;
		File userSourceXmlFile = new File(sd_card + userSourcesFileName);
		File sourceXmlFile = new File(sd_card + sourcesFileName);
		
		// a user sources file takes precedence over a sources file on storage, then the bundled asset
		if (userSourceXmlFile.exists()) {
			URL url = null;
			try {
				// Each file is opened through a file: URL built from its Uri.
				url = new URL(Uri.fromFile(userSourceXmlFile).toString());
				in_s = url.openStream();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		} else if (sourceXmlFile.exists()) {
			URL url = null;
			try {
				url = new URL(Uri.fromFile(sourceXmlFile).toString());
				in_s = url.openStream();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		} else {
			AssetManager assetManager = context.getAssets();
			try {
				in_s = assetManager.open(sourcesFileName);

			} catch (IOException e) {
				// In every branch, a failed open leaves in_s null; parsing is still attempted, and
				// any exception it throws is caught and logged below.
				Log.e(logTag, e.getMessage());
			}
		}

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SourceXmlHandler dataxmlhandler = new SourceXmlHandler();
			xr.setContentHandler(dataxmlhandler);
			InputSource inputSource = new InputSource(in_s);
			xr.parse(inputSource);
			sources = dataxmlhandler.getSources();
			MapStore.setSources(dataxmlhandler.getSources());
		} catch (Exception e) {
			Log.e(logTag,
					"SourceParser: loadSources() failed. " + e.getLocalizedMessage());
		}
		return sources;
	}

}
