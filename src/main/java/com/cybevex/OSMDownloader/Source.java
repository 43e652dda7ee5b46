/*
 * Data holder for one download source: an id, a title, credits, xml and app strings, and search
 * and unpack flags, each with its own getter and setter. The string constants give a key name for
 * each field, plus one for the source itself.
 */
package com.cybevex.OSMDownloader;

public class Source {
	/**
	 * All fields are boxed types, so a Source built with the empty constructor returns null from
	 * every getter until a setter is called.
	 */
	Integer _id;
    String _title;
    String _xml;
    String _app;
    Boolean _search;
    Boolean _unpack;
    String _credits;
    
    public static final String ID = "id"; 
    public static final String TITLE = "title";
    public static final String XML = "xml";
    public static final String APP = "app";
    public static final String SEARCH = "search";
    public static final String UNPACK = "unpack";
    /**
     * SOURCE is the only key here with no matching field.
     */
    public static final String SOURCE = "source";
    public static final String CREDITS = "credits";
	
	// Empty constructor
    public Source(){
         
    }
    // constructor
    public Source(Integer id, String title, String credits, String xml, String app, Boolean search, Boolean unpack){
        // The arguments come in the order id, title, credits, xml, app, search, unpack, which
        // differs from the field order, so callers must pass credits third.
        this._id = id;
        this._title = title;
        this._xml = xml;
        this._app = app;
        this._search = search;
        this._unpack = unpack;
        this._credits = credits;
    }
    
    // getting ID
    public Integer get_id(){
        return this._id;
    }
     
    // setting id
    public void set_id(Integer id){
        this._id = id;
    }
     
    // getting Title
    public String get_title(){
        return this._title;
    }
     
    // setting title
    public void set_title(String title){
        this._title = title;
    }
     
    // getting XML
    public String get_xml(){
        return this._xml;
    }
     
    // setting XML
    public void set_xml(String xml){
        this._xml = xml;
    }
    
    // getting App
    public String get_app(){
        return this._app;
    }
     
    // setting App
    public void set_app(String app){
        this._app = app;
    }
    
    // getting Search
    public Boolean get_search(){
        return this._search;
    }
     
    // setting Search
    public void set_search(Boolean search){
        this._search = search;
    }
    
    // getting Unpack
    public Boolean get_unpack(){
        return this._unpack;
    }
     
    // setting Unpack
    public void set_unpack(Boolean unpack){
        this._unpack = unpack;
    }
    
    // getting Credits
    public String get_credits(){
        return this._credits;
    }
     
    // setting Credits
    public void set_credits(String credits){
        this._credits = credits;
    }
}
