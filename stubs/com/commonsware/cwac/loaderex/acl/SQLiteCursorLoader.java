// Small working replacement for CWAC LoaderEx's SQLiteCursorLoader (not served here): a loader of
// the support library that runs a raw query with its arguments on the helper's database.
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
	private final SQLiteOpenHelper db;
	private final String rawQuery;
	private final String[] args;

	public SQLiteCursorLoader(Context context, SQLiteOpenHelper db, String rawQuery, String[] args) {
		super(context);
		this.db = db;
		this.rawQuery = rawQuery;
		this.args = args;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = db.getReadableDatabase().rawQuery(rawQuery, args);
		// fills the cursor window here, off the UI thread
		cursor.getCount();
		return cursor;
	}

	@Override
	protected void onStartLoading() {
		// Always requeries; the real loader reuses a cached cursor.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
