/*
 * Stores records of downloaded maps in one SQLite table, one row per map with its country code,
 * names, date, url, version, size and the id of the source it came from. SQLiteOpenHelper calls
 * onCreate on a fresh database and onUpgrade when the stored version differs, and onUpgrade drops
 * and rebuilds the table, so every row is lost. addMap writes rows, and updateMap and deleteMap
 * match rows by country code plus source id. The read methods rebuild Map objects either by column
 * position or by column name.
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

public class DBHandler extends SQLiteOpenHelper {
	String TAG = "OSMDownloader-DBHandler";
	// Database Version
	private static final int DATABASE_VERSION = 3;

	// Database Name
	private static final String DATABASE_NAME = "OSMDownloader";

	// Downloads table name
	private static final String DOWNLOADS_TABLE_NAME = "mapdownloads";

	// mapdownloads Table Columns names
	private static final String KEY_DW_ID = "_id";
	private static final String KEY_DW_COUNTRY_CODE = "country_code";
	private static final String KEY_DW_NAME = "name";
	private static final String KEY_DW_NAME_LOCAL = "name_local";
	private static final String KEY_DW_DATE = "date";
	private static final String KEY_DW_URL = "url";
	private static final String KEY_DW_VERSION = "version";
	private static final String KEY_DW_SIZE = "size";
	private static final String KEY_DW_LAST_RUN_TIME = "last_run_time";
	private static final String KEY_DW_SOURCE_ID = "source_id";

	/**
	 * The _id column is the autoincrement key that getMapByID and Android cursor adapters rely on.
	 * Every other column, size and source_id included, is stored as TEXT.
	 */
	private static final String DICTIONARY_TABLE_CREATE = "CREATE TABLE "
			+ DOWNLOADS_TABLE_NAME + " (" + KEY_DW_ID
			+ " integer primary key autoincrement, "
			+ KEY_DW_COUNTRY_CODE + " TEXT, "
			+ KEY_DW_NAME + " TEXT, "
			+ KEY_DW_NAME_LOCAL + " TEXT, "
			+ KEY_DW_DATE + " TEXT, "
			+ KEY_DW_URL + " TEXT, "
			+ KEY_DW_VERSION + " TEXT, "
			+ KEY_DW_SIZE + " TEXT, "
			+ KEY_DW_LAST_RUN_TIME + " TEXT, "
			+ KEY_DW_SOURCE_ID + " TEXT);";


	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG,"Runing db create scripts...");
		db.execSQL(DICTIONARY_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG,"Update DB from: "+oldVersion+" to: "+newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOADS_TABLE_NAME);
		onCreate(db);

	}

	/**
	 * This order fixes the cursor positions that getMap and getMapByID read: index 1 is
	 * country_code through index 7 for size. Reordering the array would feed the wrong values to
	 * those Map constructors.
	 */
	public String[] getAllDownloadColumns() {
		return new String[] { KEY_DW_ID, KEY_DW_COUNTRY_CODE, KEY_DW_NAME, KEY_DW_NAME_LOCAL,
				KEY_DW_DATE, KEY_DW_URL, KEY_DW_VERSION, KEY_DW_SIZE, KEY_DW_LAST_RUN_TIME,
				KEY_DW_SOURCE_ID };
	}

	// Adding map
	public Long addMap(Map map, String source_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_DW_COUNTRY_CODE, map.get_country_code()); 
		values.put(KEY_DW_NAME, map.get_name());
		values.put(KEY_DW_NAME_LOCAL, map.get_local_name());
		values.put(KEY_DW_DATE, map.get_date());
		values.put(KEY_DW_URL, map.get_url());
		values.put(KEY_DW_VERSION, map.get_version());
		values.put(KEY_DW_SIZE, map.get_size());
		// last_run_time is not written here, so new rows leave it null.
		values.put(KEY_DW_SOURCE_ID, source_id);

		// Inserting Row
		long returnv = db.insert(DOWNLOADS_TABLE_NAME, null, values);
		return (returnv);
	}

	// Get downloads data by code
	public Map getMap(String country_code, String source) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Country code and source are bound as arguments. String.valueOf turns a null argument
		// into the text "null" rather than a SQL NULL.
		Cursor cursor = db.query(DOWNLOADS_TABLE_NAME, getAllDownloadColumns(),
				KEY_DW_COUNTRY_CODE+ "=? AND "+KEY_DW_SOURCE_ID+"=? ", new String[] {String.valueOf(country_code), String.valueOf(source)},
				null, null, null, null);
		Map map;
		// When several rows share the code and source, only the first one is used.
		if (cursor.moveToFirst()) {
			map = new Map(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), 
					cursor.getString(5), cursor.getString(6), cursor.getString(7));

			cursor.close();
		} else {
			map = null;
			cursor.close();
		}

		// return
		return map;
	}

	// Get downloads data by id
	public Map getMapByID(Long id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(DOWNLOADS_TABLE_NAME, getAllDownloadColumns(),
				KEY_DW_ID + "=?", new String[] { String.valueOf(id) },
				null, null, null, null);
		if (cursor.moveToFirst()) {

			Map map = new Map(
					cursor.getString(1), //country_code
					cursor.getString(2), //name
					cursor.getString(3), //name_local
					cursor.getString(4), //date
					cursor.getString(5), //url
					cursor.getString(6), //version
					cursor.getString(7)); //size
			cursor.close();
			return map;
		}

		cursor.close();
		return null;
	}

	// Getting All Downloads
	public List<Map> getAllMaps() {
		List<Map> downloadsList = new ArrayList<Map>();

		// Reads every row regardless of source. Columns are looked up by name, so this path does
		// not depend on the order in getAllDownloadColumns.
		String selectQuery = "SELECT  * FROM " + DOWNLOADS_TABLE_NAME;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Map map = new Map();
				map.set_country_code(cursor.getString(cursor.getColumnIndex(KEY_DW_COUNTRY_CODE)));
				map.set_name(cursor.getString(cursor.getColumnIndex(KEY_DW_NAME)));
				map.set_local_name(cursor.getString(cursor.getColumnIndex(KEY_DW_NAME_LOCAL)));
				map.set_date(cursor.getString(cursor.getColumnIndex(KEY_DW_DATE)));
				map.set_url(cursor.getString(cursor.getColumnIndex(KEY_DW_URL)));
				map.set_version((cursor.getString(cursor.getColumnIndex(KEY_DW_VERSION))));
				map.set_size((cursor.getString(cursor.getColumnIndex(KEY_DW_SIZE))));

				downloadsList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// return map list
		return downloadsList;
	}
	
	// Getting All Downloads for a source
	public List<Map> getAllMapsForSourceID(String source_id) {
		List<Map> downloadsList = new ArrayList<Map>();

		// source_id is concatenated into the SQL without quotes, so callers pass a plain numeric
		// id string, as DownloadedList does with an Integer converted by toString.
		String selectQuery = "SELECT  * FROM " + DOWNLOADS_TABLE_NAME+" WHERE "+KEY_DW_SOURCE_ID+"="+source_id;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Map map = new Map();
				map.set_country_code(cursor.getString(cursor.getColumnIndex(KEY_DW_COUNTRY_CODE)));
				map.set_name(cursor.getString(cursor.getColumnIndex(KEY_DW_NAME)));
				map.set_local_name(cursor.getString(cursor.getColumnIndex(KEY_DW_NAME_LOCAL)));
				map.set_date(cursor.getString(cursor.getColumnIndex(KEY_DW_DATE)));
				map.set_url(cursor.getString(cursor.getColumnIndex(KEY_DW_URL)));
				map.set_version((cursor.getString(cursor.getColumnIndex(KEY_DW_VERSION))));
				map.set_size((cursor.getString(cursor.getColumnIndex(KEY_DW_SIZE))));

				downloadsList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// return map list
		return downloadsList;
	}

	// Updating single map
	public int updateMap(Map map, String source_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_DW_COUNTRY_CODE, map.get_country_code());
		values.put(KEY_DW_NAME, map.get_name());
		values.put(KEY_DW_NAME_LOCAL, map.get_local_name());
		values.put(KEY_DW_DATE, map.get_date());
		values.put(KEY_DW_URL, map.get_url());
		values.put(KEY_DW_VERSION, map.get_version());
		values.put(KEY_DW_SIZE, map.get_size());

		// updating row
		int result = db.update(DOWNLOADS_TABLE_NAME, values, KEY_DW_COUNTRY_CODE + " = ? AND "+KEY_DW_SOURCE_ID+" =? ", 
				new String[] {String.valueOf(map.get_country_code()), source_id});
		return result;
	}

	// Deleting single map
	public void deleteMap(Map map, String source_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with this country code and source, and nothing happens when none
		// match.
		db.delete(DOWNLOADS_TABLE_NAME, KEY_DW_COUNTRY_CODE + " = ? AND "+KEY_DW_SOURCE_ID+" =? ",
				new String[] { String.valueOf(map.get_country_code()), source_id});
	}

	// Getting countMaps
	public int getDownloadsCount() {
		// Counts by fetching all rows and taking the cursor's row count.
		String countQuery = "SELECT  * FROM " + DOWNLOADS_TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return (count);
	}

	/**
	 * Any nonzero value gives true: 2 gives true and 0 gives false.
	 */
	public static boolean convertIntToBoolean(int intValue) {
		return intValue != 0;
	}
	
}
