/*
 * Updates MapStore's record of downloaded maps and invalidates the overview adapter. It then runs
 * onResume again on MapStore's list fragment when one is set.
 */
package com.cybevex.OSMDownloader;

class SourceReloader implements Runnable {
	final OverviewListFragment fragment;

	SourceReloader(OverviewListFragment overviewListFragment) {
		this.fragment = overviewListFragment;
	}

	@Override
	public void run() {
		MapStore.updateDownloadedMaps(fragment.getActivity());
		fragment.adapter.notifyDataSetInvalidated();
		if (MapStore.listFragment != null) {
			MapStore.listFragment.onResume();
		}
	}
}
