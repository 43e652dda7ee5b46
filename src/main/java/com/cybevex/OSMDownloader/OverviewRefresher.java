/*
 * Tells the overview fragment's adapter that its data changed, so the overview list redraws.
 */
package com.cybevex.OSMDownloader;

class OverviewRefresher implements Runnable {
	final OverviewListFragment fragment;

	OverviewRefresher(OverviewListFragment overviewListFragment) {
		this.fragment = overviewListFragment;
	}

	@Override
	public void run() {
		fragment.adapter.notifyDataSetChanged();
	}
}
