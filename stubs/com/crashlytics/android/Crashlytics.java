// Stand-in for Crashlytics, the crash-report service (not served here): it writes what the app
// reports to android.util.Log instead of sending it anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	static final String TAG = "Crashlytics";

	public static void setInt(String key, int value) {
		Log.d(TAG, key + " = " + value);
	}

	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
	}
}
