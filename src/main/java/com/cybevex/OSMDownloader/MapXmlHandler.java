/*
 * SAX handler that builds MapInfo objects from map elements, filling them from child elements
 * code, name, date, url, overview, version, size and the local-name element. startElement resets
 * the text buffer and raises a flag for the child it opens, characters accumulates text, and
 * endElement stores the trimmed text into the field whose flag is set, then clears that flag. On a
 * closing map tag, the map is added to allMaps and to either overviewMaps or maps, depending on
 * its overview flag.
 */
package com.cybevex.OSMDownloader;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
* Класс-обработчик xml
* Выборка карты: <map>, <code>, <name>, <date>, <url>, <overview>, <version>, <size>
* 
*/


public class MapXmlHandler extends DefaultHandler {
	
    /**
     * Holds the text of the current element; it is recreated at every start tag.
     */
    StringBuilder text;
    private MapInfo currentMap;
	/**
	 * Обычно нужно переопределить эти 5 методов: 
	 * startDocument() - начало разбора
	 * endDocument() - конец разбора (не путать с </...>)
	 * startElement(String namespaceURI, String localName, String qName, Attributes atts)
	 * endElement(String uri, String name, String qName)
	 * characters (char[] ch, int start, int lenght) - данные между начальным и конечным тегом.
	 * 
	 * Такой подход позволяет не хранить в памяти весь документ, а обрабатывать в текущий момент какой-то фрагмент. 
	 */    
    String TAG = "OSMDownloader-XMLHandler";
	private ArrayList<MapInfo> maps;
	private ArrayList<MapInfo> allMaps;
	private ArrayList<MapInfo> overviewMaps;
	private boolean inCode;
	private boolean inName;
	private boolean inDate;
	private boolean inUrl;
	private boolean inOverview;
	private boolean inVersion;
	private boolean inSize;
	private boolean inNameLocal;
	
	public MapXmlHandler()
	{
		maps = new ArrayList<MapInfo>();
		allMaps = new ArrayList<MapInfo>();
		overviewMaps = new ArrayList<MapInfo>();
	}
	
	public ArrayList<MapInfo> getMaps() {
		return this.maps;
	}
	
	public ArrayList<MapInfo> getOverviewMaps() {
		return this.overviewMaps;
	}
	
	public ArrayList<MapInfo> getAllMaps() {
		return this.allMaps;
	}
	
	@Override
	public void startDocument() {
		// Keeps currentMap non-null even if child elements appear before any map tag.
		currentMap = new MapInfo();
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
	    // A fresh buffer per start tag means endElement sees only the text since the latest
	    // opening tag.
	    this.text = new StringBuilder();
		if (localName.equals("map")){
			currentMap = new MapInfo();
		}
		else if (localName.equals("code")){
			this.inCode = true;
		}
		else if (localName.equals("name")){
			this.inName = true;
		}
		else if (localName.equals("date")){
			this.inDate = true;
		}
		else if (localName.equals("url")){
			this.inUrl = true;
		}
		else if (localName.equals("overview")){
			this.inOverview = true;
		}
		else if (localName.equals("version")){
			this.inVersion = true;
		}
		else if (localName.equals("size")){
			this.inSize = true;
		}
		else if (localName.equals(MapInfo.LOCAL_NAME.toLowerCase())){
			this.inNameLocal = true;
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		String chars = text.toString().trim();   
		
		// Each child's flag is cleared at its own closing tag, so when a child closes, only that
		// child's flag is set. At a closing map tag every flag is already false, so no field is
		// touched.
		if (this.inCode){
        	currentMap.setCode(chars);
        }
		else if (this.inName) {
        	currentMap.setName(chars);
        }
		else if (this.inDate){
        	currentMap.setDate(chars);
        }
		else if (this.inVersion){
        	currentMap.setVersion(chars);
        }
		else if (this.inSize){
        	currentMap.setSize(chars);
        } 
		else if (this.inNameLocal) {
			currentMap.setNameLocal(chars);
		}
		else if (this.inOverview) {
        	// Only the text "1" marks an overview map; any other value leaves the map as it was.
        	if (chars.trim().equals("1")) {
        		currentMap.setOverview(true);
        	}
        } 
        else if (this.inUrl) {
        	// Empty URL text is skipped, so a URL set earlier is not overwritten.
        	if (!TextUtils.isEmpty(chars)) {
        		currentMap.setUrl(chars);
        	}
        }

		
		// For example, a map whose overview text was "1" goes to allMaps and overviewMaps; any
		// other map goes to allMaps and maps.
		if (name.equals("map")) {
			allMaps.add(currentMap);
        	if (currentMap.isOverview()) {
    			overviewMaps.add(currentMap);
        	}
    		else {
    			maps.add(currentMap);
    		}
        }
		else if (name.equals("code")){
			this.inCode = false;
		}
		else if (name.equals("name")){
			this.inName = false;
		} 
		else if (name.equals("date")){
			this.inDate = false;
		}
		else if (name.equals("url")) {
			this.inUrl = false;
        } 
		else if (name.equals("overview")){
			this.inOverview = false;
        }
		else if (name.equals("version")){
			this.inVersion = false;
        }
		else if (name.equals("size")){
			this.inSize = false;
        }
		else if (name.equals(MapInfo.LOCAL_NAME.toLowerCase())){
			this.inNameLocal = false;
        }
    }
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// если data имеет что-либо, то добавляем в него текущие символы        
        if (this.text != null) {
            // characters may be called several times for one element, so each chunk is appended
            // rather than replacing the text.
            for (int i = start; i < start + length; i++) {
                this.text.append(ch[i]);
            }
        }		
	}

}
