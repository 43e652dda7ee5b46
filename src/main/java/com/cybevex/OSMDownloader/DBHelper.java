/*
 * Holds one static DBHandler, and setDbHandler must run before getDbHandler returns non-null.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;

public class DBHelper {
	private static DBHandler db_handler;

	public static DBHandler getDbHandler() {
		return db_handler;
	}
	
	public static void  setDbHandler(Context context) {
		db_handler = new DBHandler(context);
	}
}
