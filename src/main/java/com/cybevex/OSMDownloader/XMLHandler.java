/*
 * Builds Map objects from an XML catalogue as a SAX parser reports its events. startElement clears
 * the text buffer and raises a flag for a known field tag, characters appends text, and endElement
 * stores the trimmed text through the matching setter before lowering that flag. When a map
 * element closes, the current Map goes into all_maps and also into either overview_maps or maps,
 * depending on its overview flag.
 */
package com.cybevex.OSMDownloader;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
    String TAG = "OSMDownloader-XMLHandler";
    /**
     * The entry being filled. It is replaced when each map element opens, and that same object is
     * the one added to the lists.
     */
    private Map mMap;
    private boolean isCode = false;
    private boolean isName = false;
    private boolean isDate = false;
    private boolean isURL = false;
    private boolean isVersion = false;
    private boolean isSize = false;
    private boolean isLocalName = false;
    private boolean isOVERVIEW = false;
    StringBuilder buf;
    /**
     * startDocument never clears these lists, so parsing a second document with the same handler
     * appends to the earlier results.
     */
    private ArrayList<Map> maps = new ArrayList<Map>();
    private ArrayList<Map> all_maps = new ArrayList<Map>();
    private ArrayList<Map> overview_maps = new ArrayList<Map>();

    
    /**
     * Returns the live list the handler fills, not a snapshot.
     */
    public ArrayList<Map> getMapArray() {
        return maps;
    }
    public ArrayList<Map> getOverviewMapArray() {
        return overview_maps;
    }
    public ArrayList<Map> getAllMaps() {
    	return all_maps;
    }

    public void startDocument() throws SAXException {
        mMap = new Map();
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Resetting here means the text of a leaf element holds only its own characters.
        buf = new StringBuilder();
        if (localName.equals("map")) {
            mMap = new Map();
        } else if (localName.equals("code")) {
            isCode = true;
        } else if (localName.equals("name")) {
            isName = true;
        } else if (localName.equals("date")) {
            isDate = true;
        } else if (localName.equals("url")) {
            isURL = true;
        } else if (localName.equals("overview")) {
            isOVERVIEW = true;
        } else if (localName.equals("version")) {
            isVersion = true;
        } else if (localName.equals("size")) {
            isSize = true;
        } else if(localName.equals(Map.LOCAL_NAME.toLowerCase())) {
            isLocalName = true;
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Trimming drops surrounding whitespace, so a value written as " 1 " becomes "1".
        String chars = buf.toString().trim();
        if (isCode) {
            mMap.set_country_code(chars);
        } else if (isName) {
            mMap.set_name(chars);
        } else if (isDate) {
            mMap.set_date(chars);
        } else if (isVersion) {
            mMap.set_version(chars);
        } else if (isSize) {
        	mMap.set_size(chars);
        }else if (isLocalName) {
            mMap.set_local_name(chars);
        } else if (isOVERVIEW) {
            // Only the exact text "1" marks an overview map; "0", "true" or empty text leave the
            // flag at its default.
            if (chars.trim().equals("1")) {
                mMap.set_overview(true);
            }
        } else if (isURL) {
            // Empty url text does not overwrite a url set earlier.
            if (!TextUtils.isEmpty(chars)) {
                mMap.set_url(chars);
            }
        }
        // Flags are lowered only after the value chain above has read them.
        if (localName.equals("map")) {
            all_maps.add(mMap);
            if (mMap.get_overview()) {
                overview_maps.add(mMap);
            } else {
                maps.add(mMap);
            }
        } else if (localName.equals("code")) {
            isCode = false;
        } else if (localName.equals("name")) {
            isName = false;
        } else if (localName.equals("date")) {
            isDate = false;
        } else if (localName.equals("url")) {
            isURL = false;
        } else if (localName.equals("overview")) {
            isOVERVIEW = false;
        } else if (localName.equals("version")) {
            isVersion = false;
        } else if (localName.equals("size")) {
            isSize = false;
        } else if (localName.equals(Map.LOCAL_NAME.toLowerCase())) {
            isLocalName = false;
        }
    }

    public void characters(char[] ch, int start, int length) {
        String s = new String(ch, start, length);
        // buf stays null until the first opening tag, so text reported before it is dropped. Text
        // can arrive in several chunks, and each chunk is appended.
        if (buf != null)
            for (int i = start; i < start + length; i++) {
                buf.append(ch[i]);
            }
    }

}
