package com.cybevex.OSMDownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.List;

public class MapStore {
	static String TAG = "OSMDownloader-MapStore";
	public static boolean isPremium = false;
	public static SQLiteCursorLoader cursorLoader = null;
	static MainListFragment listFragment = null;
	
	static ArrayList<MapInfo> maps = null;
	static ArrayList<MapInfo> allMaps = null;
	static ArrayList<MapInfo> overviewMaps = null;

	static List<MapInfo> downloaded_maps = null;
	static List<MapInfo> cur_source_downloaded_maps = null;
	
	private static ArrayList<SourceInfo> sources = null;
	private static SourceInfo current_source = null;
	
	
	public static ArrayList<SourceInfo> getSources(Context context){
		if (MapStore.sources != null) {
			return MapStore.sources;
		}
		else{
			MapStore.sources = SourceParser.loadSources(context);
			return MapStore.sources;
		}
	}

	public static void setSources(ArrayList<SourceInfo> setsource){
		sources=setsource;
	}

	public static List<MapInfo> getDownloadedMaps(Context context){
		if (MapStore.cur_source_downloaded_maps == null) {
			updateCurrentSource(context);
			updateDownloadedMaps(context);
		}
		return cur_source_downloaded_maps;
	}
	
	public static List<MapInfo> get_cur_source_downloaded_maps(Context context){
		if (cur_source_downloaded_maps == null) {
			updateCurrentSource(context);
			updateDownloadedMaps(context);
		}
		return cur_source_downloaded_maps;
	}

	public static void updateDownloadedMaps(Context context){
		MapDownloadDbHelper db_handler = DbHelperHolder.getInstance();
		downloaded_maps = db_handler.getAllMapDownloads();
		
		if(current_source!=null){			
			cur_source_downloaded_maps = db_handler.getMapDownloadsBySource(current_source.getId().toString());
		}

	}


	public static void prepare(Context context){
		if (MapStore.maps == null) {
			LoadMapData loadMapData = new LoadMapData(context, null);
			loadMapData.execute();
		}
	}
	
	public static void reloadData(){
		if( MapStore.cursorLoader != null){
			MapStore.cursorLoader.forceLoad();
		}
	}
	
	public static void updateCurrentSource(Context context){
	    MapDownloadDbHelper db_handler = DbHelperHolder.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Integer sid = prefs.getInt("sourceID", -1);
		Log.d(TAG,"Current source id: "+sid);
		if(sid!=-1 && MapStore.sources!=null){			
			for(int i=0; i<MapStore.sources.size();i++){
				if(MapStore.sources.get(i).getId().equals(sid)){
					current_source = MapStore.sources.get(i);
				}
			}
		}
		if  (current_source!=null){
			cur_source_downloaded_maps = db_handler.getMapDownloadsBySource(current_source.getId().toString());
		}
	}

	public static SourceInfo getCurrentSource() {
		return current_source;
	}

	public static void setCurrentSource(SourceInfo current_source) {
		MapStore.current_source = current_source;
	}
	
	public static void loadSourceData(Context context){
		MapStore.getSources(context);
		MapStore.updateCurrentSource(context);
	}
	
	public void updateMapList(Context context){  
	    LoadMapData loadMapData = new LoadMapData(context,null);
	    loadMapData.execute();
	}

}
