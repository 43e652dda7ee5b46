package com.cybevex.OSMDownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.List;

public class GlobalData {
	static String TAG = "OSMDownloader-GlobalData";
	public static boolean mIsPremium = false;
	public static SQLiteCursorLoader loader = null;
	
	static ArrayList<Map> maps = null;
	static ArrayList<Map> all_maps = null;
	static ArrayList<Map> overview_maps = null;

	static List<Map> downloaded_maps = null;
	static List<Map> cur_source_downloaded_maps = null;
	
	private static ArrayList<Source> sources = null;
	private static Source current_source = null;
	
	
	public static ArrayList<Source> getSources(Context context){
		if (GlobalData.sources != null) {
			return GlobalData.sources;
		}
		else{
			GlobalData.sources = SourceParser.parse(context);
			return GlobalData.sources;
		}
	}

	public static void setSources(ArrayList<Source> setsource){
		sources=setsource;
	}

	public static List getDownloadedMaps(Context context){
		if (GlobalData.downloaded_maps == null) {
			updateCurrentSource(context);
			updateDownloadedMaps(context);
		}
		return downloaded_maps;
	}
	
	public static List<Map> get_cur_source_downloaded_maps(Context context){
		if (cur_source_downloaded_maps == null) {
			updateCurrentSource(context);
			updateDownloadedMaps(context);
		}
		return cur_source_downloaded_maps;
	}

	public static void updateDownloadedMaps(Context context){
		DBHandler db_handler = DBHelper.getDbHandler();
		downloaded_maps = db_handler.getAllMaps();
		
		if(current_source!=null){			
			cur_source_downloaded_maps = db_handler.getAllMapsForSourceID(current_source.get_id().toString());
		}

	}


	public static void prepare(Context context){
		if (GlobalData.maps == null) {
			LoadMapData loadMapData = new LoadMapData(context, null);
			loadMapData.execute();
		}
	}
	
	public static void reloadData(){
		if( GlobalData.loader != null){
			GlobalData.loader.forceLoad();
		}
	}
	
	public static void updateCurrentSource(Context context){
	    DBHandler db_handler = DBHelper.getDbHandler();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Integer sid = prefs.getInt("sourceID", -1);
		Log.d(TAG,"Current source id: "+sid);
		if(sid!=-1 && GlobalData.sources!=null){			
			for(int i=0; i<GlobalData.sources.size();i++){
				if(GlobalData.sources.get(i).get_id().equals(sid)){
					current_source = GlobalData.sources.get(i);
				}
			}
		}
		if  (current_source!=null){
			cur_source_downloaded_maps = db_handler.getAllMapsForSourceID(current_source.get_id().toString());
		}
	}

	public static Source getCurrent_source() {
		return current_source;
	}

	public static void setCurrent_source(Source current_source) {
		GlobalData.current_source = current_source;
	}
	
	public static void loadSourceData(Context context){
		GlobalData.getSources(context);
		GlobalData.updateCurrentSource(context);
	}
	
	public void updateMapList(Context context){  
	    LoadMapData loadMapData = new LoadMapData(context,null);
	    loadMapData.execute();
	}

}
