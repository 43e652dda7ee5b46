/*
 * Parses a map catalog XML stream with SAX, returns the handler's map list, and stores the
 * handler's overview and full lists in MapStore.
 */
package com.cybevex.OSMDownloader;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MapParser {
	static String logTag = "OSMDownloader-MapParser";
	public static ArrayList<MapInfo> parseMaps(InputStream source) {
		ArrayList<MapInfo> maps = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// The parser does not support these features; its defaults are used.
			}
			MapXmlHandler mapXmlHandler = new MapXmlHandler();
			xr.setContentHandler(mapXmlHandler);
			InputSource inputSource = new InputSource(source);
			xr.parse(inputSource);
			maps = mapXmlHandler.getMaps();
			// The MapStore fields are assigned only after a successful parse, so a failure leaves
			// their previous values in place.
			MapStore.overviewMaps = mapXmlHandler.getOverviewMaps();
			MapStore.allMaps = mapXmlHandler.getAllMaps();
		} catch (Exception e) {
			Log.e(logTag, "MapParser: parseMaps() failed. " + e.getLocalizedMessage());
		}
		return maps;
	}
	
}
