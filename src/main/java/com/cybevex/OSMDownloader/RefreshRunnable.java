/*
 * Runnable that invalidates the host fragment's list adapter and reloads map data. Any exception
 * is sent to Crashlytics and printed instead of propagating.
 */
package com.cybevex.OSMDownloader;

import com.crashlytics.android.Crashlytics;

class RefreshRunnable implements Runnable{
		final MainListFragment host;
		
		RefreshRunnable(MainListFragment fragment) {
			host = fragment;
		}
		
		public void run(){
			try {
				host.adapter.notifyDataSetInvalidated();
				MapStore.reloadData();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}		
	}
