/*
 * Tells the main list fragment's adapter that its data changed, so the list view redraws its rows.
 */
package com.cybevex.OSMDownloader;

class ListRefresher implements Runnable {
	final MainListFragment fragment;

	ListRefresher(MainListFragment mainListFragment) {
		this.fragment = mainListFragment;
	}

	@Override
	public void run() {
		fragment.adapter.notifyDataSetChanged();
	}
}
