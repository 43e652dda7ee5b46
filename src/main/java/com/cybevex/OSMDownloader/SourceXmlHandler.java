package com.cybevex.OSMDownloader;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
* Класс-обработчик xml
* Выборка источника: <source>, <id>, <title>, <credits>, <xml>, <app>, <search>, <unpack>
*
*/


public class SourceXmlHandler extends DefaultHandler {
	
    StringBuilder text;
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
    String TAG = "OSMDownloader-SourceXMLHandler";
    private SourceInfo current;
	private ArrayList<SourceInfo> sources;
	private boolean inId;
	private boolean inTitle;
	private boolean inCredits;
	private boolean inXml;
	private boolean inApp;
	private boolean inSearch;
	private boolean inUnpack;
	
	public SourceXmlHandler()
	{
		sources = new ArrayList<SourceInfo>();
	}
	
	public ArrayList<SourceInfo> getSources() {
		return this.sources;
	}
	
	@Override
	public void startDocument() {
		current = new SourceInfo();
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
	    // The buffer is reset at every opening tag, so a closing tag sees only the text after the
	    // last opening tag.
	    this.text = new StringBuilder();
		if (localName.equals("source")){
			current = new SourceInfo();
		}
		else if (localName.equals("id")){
			this.inId = true;
		}
		else if (localName.equals("title")){
			this.inTitle = true;
		}
		else if (localName.equals("credits")){
			this.inCredits = true;
		}
		else if (localName.equals("xml")){
			this.inXml = true;
		}
		else if (localName.equals("app")){
			this.inApp = true;
		}
		else if (localName.equals("search")){
			this.inSearch = true;
		}
		else if (localName.equals("unpack")){
			this.inUnpack = true;
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		String chars = text.toString().trim();   
		
		if (this.inId){
        	// Integer.valueOf throws NumberFormatException on empty or non-numeric id text, and
        	// that ends the whole parse.
        	current.setSourceId(Integer.valueOf(chars));
        }
		else if (this.inTitle) {
        	current.setName(chars);
        }
		else if (this.inCredits){
        	current.setCredits(chars);
        }
		else if (this.inXml){
        	current.setUrl(chars);
        }
		else if (this.inApp){
        	current.setApp(chars);
        } 
		else if (this.inSearch){
        	// Boolean.valueOf gives true only for "true" in any letter case. Anything else,
        	// including "1", is false.
        	current.setSearch(Boolean.valueOf(chars));
        }
		else if (this.inUnpack){
        	current.setUnpack(Boolean.valueOf(chars));
        }

		
		// A source is added at its closing tag even when some fields are missing. Those fields
		// keep whatever a new SourceInfo holds.
		if (name.equals("source")) {
			sources.add(current);
        }
		else if (name.equals("id")){
			this.inId = false;
		}
		else if (name.equals("title")){
			this.inTitle = false;
		} 
		else if (name.equals("credits")){
			this.inCredits = false;
		}
		else if (name.equals("xml")) {
			this.inXml = false;
        } 
		else if (name.equals("app")){
			this.inApp = false;
        }
		else if (name.equals("search")){
			this.inSearch = false;
        }
		else if (name.equals("unpack")){
			this.inUnpack = false;
        }
    }
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// если data имеет что-либо, то добавляем в него текущие символы        
		if (this.text != null) {
			for (int i = start; i < start + length; i++) {
				this.text.append(ch[i]);
			}
		}		
	}

}
