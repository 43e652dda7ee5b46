/*
 * Runs off the UI thread to refresh and load the map list for the source currently selected in
 * MapStore. When Utils reports the list as outdated, it downloads the source URL into a per-source
 * XML file in an OSMDownloader folder on external storage, marks the list updated, and writes a
 * filtered copy with a _utf suffix. It then parses that copy with MapParser, stores the result in
 * MapStore.maps and returns it. onPostExecute passes a non-null result to the adapter on the UI
 * thread.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class LoadMapData extends AsyncTask<Void, Void, ArrayList<MapInfo>> {
  
  String TAG = "OSMDownloader-LoadMapData";
  Context mContext;
  private final MapListAdapter mAdapter;

  public LoadMapData(Context context,MapListAdapter adapter) {
    mContext = context;
    mAdapter = adapter;
  }
  
  @Override
  protected ArrayList<MapInfo> doInBackground(Void... params) {
    Log.d(TAG,"Download data: RUN");
    // Without a selected source there is no id or URL to build names from, so null is returned,
    // which onPostExecute ignores.
    if (MapStore.getCurrentSource() == null) {
      return null;
    }

    // Both names are keyed by source id so each source keeps its own raw and filtered copies; for
    // example, id 3 gives maplist_3.xml and maplist_3_utf.xml.
    String filename = "maplist_"+MapStore.getCurrentSource().getId().toString()+".xml";    
    String filename_utf = "maplist_"+MapStore.getCurrentSource().getId().toString()+"_utf.xml";    	
    // ***************** UPDATE FILES IF NEED ***************** //
    if (Utils.isListOutdated(mContext)){
      Log.d(TAG, "Data need to be updated.");
      try {
        File directory = new File( Environment.getExternalStorageDirectory() + File.separator + "OSMDownloader" );
        directory.mkdirs();
        
        // ******************* DOWNLOAD FILE ******************* //
        URL url = new URL(MapStore.getCurrentSource().getUrl());
        URLConnection connection = url.openConnection();    
        connection.connect();
        connection.getContentLength();

        // download the file
        try (InputStream input = new BufferedInputStream(url.openStream());
             OutputStream output = new FileOutputStream( Environment.getExternalStorageDirectory() + File.separator +  "OSMDownloader" + File.separator + filename)) {

          byte data[] = new byte[1024];

          long total = 0;
          int count = 0;
          // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
          // bytes actually read.
          while ((count = input.read(data)) != -1) {
            total += count;
            output.write(data, 0, count);
          }
          output.flush();
        }
        // ******************* SAVE UPDATE TIME ******************* //
        Utils.markListUpdated(mContext);
        Log.i(TAG, "Maps list update successful");
      }
      catch (Exception e) {
        e.printStackTrace();
        Log.i(TAG, "Maps list update error: " + e.getMessage());
      }
      // Runs even after a failed download, so the filtered copy is rebuilt from whatever raw file
      // is already on disk.
      Utils.copyFilteredFile(Environment.getExternalStorageDirectory() + File.separator + "OSMDownloader" + File.separator + filename, Environment.getExternalStorageDirectory() + File.separator + "OSMDownloader" + File.separator  + filename_utf);      
    }
    // ***************** LOAD MAP LIST ***************** //
    File base_file = new File( Environment.getExternalStorageDirectory() + File.separator + "OSMDownloader" + File.separator  + filename_utf);
    URL url = null;
    try {
      // A file: URL lets the same openStream call read the local filtered copy.
      url = new URL(Uri.fromFile(base_file).toString());
    } catch (MalformedURLException e) {		
      e.printStackTrace();
    }    
    // ***************** LOAD MAP PARSE XML ***************** //
    try {
      // On an IOException MapStore.maps keeps its previous value, and that value is returned.
      MapStore.maps = MapParser.parseMaps(url.openStream());
    } catch (IOException e) {
      e.printStackTrace();
    }
    return MapStore.maps; 
  }
  
  @Override
  protected void onPostExecute(ArrayList<MapInfo> maps) {
    // A null result leaves the adapter's current list unchanged.
    if(mAdapter !=null && maps != null) { 
      mAdapter.setMaps(maps);
    }
  }

}
