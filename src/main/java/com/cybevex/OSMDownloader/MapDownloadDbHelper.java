/*
 * Keeps one SQLite row per downloaded map, identified in practice by its country code together
 * with a source id. Insert, find, update and delete all match on that pair, while the list methods
 * read every row or the rows of one source. Find methods read columns by position in getColumns
 * order, and list methods read them by name; both return MapInfo objects without the row id or
 * source id. The database file is opened, created or upgraded by SQLiteOpenHelper on the first
 * get…Database call.
 */
package com.cybevex.OSMDownloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MapDownloadDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * loses every stored download record.
     */
    private final static int _DATABASE_VERSION = 3;
    private final static String _DATABASE_NAME = "OSMDownloader";

    String logTag = "OSMDownloader-DBHandler";

    public MapDownloadDbHelper(Context context) {
        super(context, _DATABASE_NAME, null, _DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(logTag, "Runing db create scripts...");
        // last_run_time is created here but neither insertMapDownload nor updateMapDownload writes
        // it, so it stays NULL for rows added by these methods.
        String CREATE_MAPDOWNLOADS_TABLE = "CREATE TABLE mapdownloads ("
                + "_id integer primary key autoincrement, "
                + "country_code TEXT, name TEXT, name_local TEXT, date TEXT, url TEXT, version TEXT, size TEXT, last_run_time TEXT, source_id TEXT);";
        db.execSQL(CREATE_MAPDOWNLOADS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(logTag, "Update DB from: " + oldVersion + " to: " + newVersion);
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS mapdownloads");

        // Upgrading from any older version rebuilds the table empty; no rows are migrated.
        onCreate(db);
    }

    /**
     * The order must stay as is: the find methods read cursor positions 1 to 7 as country_code,
     * name, name_local, date, url, version and size.
     */
    public String[] getColumns() {
        return new String[] {"_id", "country_code", "name", "name_local", "date", "url", "version", "size", "last_run_time", "source_id"};
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. It does not
     * check for an existing row with the same code and source, so callers look one up first, as
     * MapDownloadTask does.
     */
    public Long insertMapDownload(MapInfo map, String source_id) {
        long insertId = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("country_code", map.getCountryCode());
        values.put("name", map.getName());
        values.put("name_local", map.getNameLocal());
        values.put("date", map.getDate());
        values.put("url", map.getUrl());
        values.put("version", map.getVersion());
        values.put("size", map.getSize());
        values.put("source_id", source_id);
        insertId = db.insert("mapdownloads", null, values);
        return insertId;
    }

    public MapInfo findMapDownload(String cc,String source_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // String.valueOf turns a null code or source into the text "null", so the query compares
        // against that text rather than SQL NULL.
        Cursor cursor = db.query("mapdownloads", getColumns(), "country_code=? AND source_id=? ", new String[] { String.valueOf(cc), String.valueOf(source_id) }, null, null, null, null);

        MapInfo map = null;
        if (cursor.moveToFirst()) {
            // Only the first matching row is used if duplicates exist; positions 1 to 7 follow
            // getColumns, skipping _id at 0.
            map = new MapInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
            cursor.close();
        } else {
            cursor.close();
        }
        return map;
    }

    /**
     * Looks up a row by its id, such as the value returned from insertMapDownload; it returns null
     * when no row has that id.
     */
    public MapInfo findMapDownloadById(Long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("mapdownloads", getColumns(), "_id=?", new String[] { String.valueOf(id) }, null, null, null, null);

        MapInfo map = null;
        if (cursor.moveToFirst()) {
            map = new MapInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
        }
        cursor.close();
        return map;
    }

    /**
     * Reads columns by name, so the SELECT * column order does not matter; an empty table gives an
     * empty list. Rows from every source are merged, and source_id is not kept in the results.
     */
    public List<MapInfo> getAllMapDownloads() {
        List<MapInfo> maps = new ArrayList<MapInfo>();
        String selectQuery = "SELECT * FROM mapdownloads";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                MapInfo map = new MapInfo();
                map.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
                map.setName(cursor.getString(cursor.getColumnIndex("name")));
                map.setNameLocal(cursor.getString(cursor.getColumnIndex("name_local")));
                map.setDate(cursor.getString(cursor.getColumnIndex("date")));
                map.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                map.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                map.setSize(cursor.getString(cursor.getColumnIndex("size")));

                maps.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return maps;
    }

    /**
     * Same mapping as getAllMapDownloads, limited to one source.
     */
    public List<MapInfo> getMapDownloadsBySource(String source_id) {
        List<MapInfo> maps = new ArrayList<MapInfo>();
        // A null source never matches a row
        if (source_id == null) {
            return maps;
        }
        String selectQuery = "SELECT * FROM mapdownloads WHERE source_id=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { source_id });

        if (cursor.moveToFirst()) {
            do {
                MapInfo map = new MapInfo();
                map.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
                map.setName(cursor.getString(cursor.getColumnIndex("name")));
                map.setNameLocal(cursor.getString(cursor.getColumnIndex("name_local")));
                map.setDate(cursor.getString(cursor.getColumnIndex("date")));
                map.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                map.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                map.setSize(cursor.getString(cursor.getColumnIndex("size")));

                maps.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return maps;
    }

    /**
     * Rows are matched on the map's country code plus the given source; the source_id column
     * itself is not rewritten. Returns the number of rows changed, 0 when none match.
     */
    public int updateMapDownload(MapInfo map, String source_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("country_code", map.getCountryCode());
        values.put("name", map.getName());
        values.put("name_local", map.getNameLocal());
        values.put("date", map.getDate());
        values.put("url", map.getUrl());
        values.put("version", map.getVersion());
        values.put("size", map.getSize());
        // updating row
        return db.update("mapdownloads", values, "country_code = ? AND source_id =? ", new String[] { String.valueOf(map.getCountryCode()), source_id });
    }

    /**
     * Removes every row with this code and source; a missing row is not an error.
     */
    public void deleteMapDownload(MapInfo map, String source_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("mapdownloads", "country_code = ? AND source_id =? ", new String[] { String.valueOf(map.getCountryCode()), source_id });
    }
}
