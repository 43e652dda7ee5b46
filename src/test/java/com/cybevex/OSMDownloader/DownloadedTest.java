/*
 * Robolectric tests of the Downloaded tab, which is reached as the fragment tagged "downloaded"
 * and its list adapter. openTab starts MainActivity on source 1 and waits for the overview list.
 * It then records two maps for source 1 and one for source 2 in the download database, selects the
 * third tab and waits until only the two source-1 rows show. The row helpers inflate views from
 * the adapter, and delete drives the context menu and its confirm dialog. The tests check row text
 * and colours, clicks that start the download service, file removal, and the premium gate of
 * Update all.
 */
package com.cybevex.OSMDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadedTest {
	@Rule
	public final TestSupport support = new TestSupport();

	/**
	 * The fragment is looked up by tag, so this is null until the tab's fragment has been added;
	 * downloaded guards against that before touching the adapter.
	 */
	static DownloadedListFragment fragment(MainActivity activity) {
		return (DownloadedListFragment) activity.getSupportFragmentManager().findFragmentByTag("downloaded");
	}

	static ListAdapter downloaded(MainActivity activity) {
		return fragment(activity) == null ? null : fragment(activity).getListAdapter();
	}

	/**
	 * Passing a null convertView inflates a new row on each call, so a view kept by a test is not
	 * rebound by later calls.
	 */
	static View row(MainActivity activity, int position) {
		return downloaded(activity).getView(position, null, new FrameLayout(activity));
	}

	static String rowName(MainActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.listTitle)).getText().toString();
	}

	/** Starts on source 1 with rows for Berlin (current), Bayern (older version) and one of source 2; opens the tab. */
	MainActivity openTab() {
		MainActivity activity = TestSupport.start(1);
		// Waits for the three maps of the served list first, so the rows inserted below can be
		// shown with an available date and version.
		TestSupport.waitFor(() -> MapListTest.overview(activity).getCount() == 3);
		MapDownloadDbHelper db = DbHelperHolder.getInstance();
		// The last argument is the source id, which findMapDownload also takes. Paris is stored
		// under source 2 and must not show on source 1, which is why the wait below expects 2 rows
		// and not 3.
		db.insertMapDownload(new MapInfo("DE-BE", "Berlin", "", "2026-11-01 10:00", support.url("DE-BE.cgmap"), "1.2", "15"), "1");
		db.insertMapDownload(new MapInfo("DE-BY", "Bayern", "", "2026-10-01 10:00", support.url("DE-BY.cgmap"), "1.1", "15"), "1");
		db.insertMapDownload(new MapInfo("FR-IDF", "Paris", "", "2026-11-04 10:00", "", "3.1", "1000"), "2");
		// Index 2 is the Downloaded tab, the third of the three tabs that MainActivityTest checks.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		TestSupport.waitFor(() -> downloaded(activity) != null && downloaded(activity).getCount() == 2);
		return activity;
	}

	/**
	 * No real long-press happens, so the AdapterContextMenuInfo for the row is built by hand and
	 * returned from the overridden getMenuInfo of a RoboMenuItem for R.id.delete. The final wait
	 * for a count of 1 means this helper only fits a list that starts with two rows.
	 */
	void delete(MainActivity activity, int position) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
				downloaded(activity).getItemId(position));
		fragment(activity).onContextItemSelected(new RoboMenuItem(R.id.delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		// The row is only removed once the positive button of the confirm dialog has been pressed.
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> downloaded(activity).getCount() == 1);
	}

	// The rows of the current source, with their state colour, available date and version
	@Test
	public void tabListsTheCurrentSourcesDownloadedMaps() {
		MainActivity activity = openTab();

		assertEquals("Bayern", rowName(activity, 0));
		View bayern = row(activity, 0);
		// Bayern is stored at 1.1 while the list offers 1.3, and its download is more than 30 days
		// older, so its title is red (#FF5722). Berlin, stored at the offered version, is green
		// (#4CAF50), by the same colour rules that MapListTest checks.
		assertEquals(Color.parseColor("#FF5722"), ((TextView) bayern.findViewById(R.id.listTitle)).getCurrentTextColor());
		assertEquals("Downloaded: 2026-10-01 10:00 (v:1.1)", ((TextView) bayern.findViewById(R.id.listDownloaded)).getText());
		assertEquals("Available: 2026-11-02 10:00 (v:1.3)", ((TextView) bayern.findViewById(R.id.listDate)).getText());
		assertEquals(Color.parseColor("#4CAF50"), ((TextView) row(activity, 1).findViewById(R.id.listTitle)).getCurrentTextColor());
	}

	// When the stored source is not among the sources, there is no current source and the tabs open empty
	@Test
	public void tabsOpenWithoutACurrentSource() {
		// Source 9 leaves the Maps adapter with no groups. The Downloaded adapter still exists but
		// is empty, so the wait checks only that it exists, and the count is asserted afterwards.
		MainActivity activity = TestSupport.start(9);
		assertEquals(0, MapListTest.mapsTab(activity).adapter.getGroupCount());
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		TestSupport.waitFor(() -> downloaded(activity) != null);

		assertEquals(0, downloaded(activity).getCount());
	}

	// A click downloads the version the list offers
	@Test
	public void clickStartsTheDownloadOfTheAvailableVersion() {
		MainActivity activity = openTab();
		// Turns the showBigFilesWarning preference off before the click, so that the single
		// positive press below is what leads to the service start.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("showBigFilesWarning", false).commit();
		ListView list = fragment(activity).getListView();

		// onListItemClick is called directly with a null view. Position 0 is Bayern, so the
		// started service carries DE-BY and the offered version 1.3, not the stored 1.1.
		fragment(activity).onListItemClick(list, null, 0, downloaded(activity).getItemId(0));
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);

		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals("1.3", started.getStringExtra("map_version"));
		assertEquals("DE-BY", started.getStringExtra("country_code"));
	}

	// Delete removes the row and the map file of the map folder
	@Test
	public void deleteRemovesRowAndFile() throws Exception {
		MainActivity activity = openTab();
		// The map folder of the "cg7" source is where this delete finds the file, since no folder
		// has been picked under prefPathCG7LLP.
		File folder = new File(Utils.getSourcePath(activity, "cg7"));
		folder.mkdirs();
		File map = new File(folder, "DE-BY.cgmap");
		assertTrue(map.createNewFile());

		// Removing row 0 (Bayern) moves Berlin up to position 0, and leaves no DE-BY record for
		// source 1.
		delete(activity, 0);

		assertFalse(map.exists());
		assertEquals("Berlin", rowName(activity, 0));
		assertNull(DbHelperHolder.getInstance().findMapDownload("DE-BY", "1"));
	}

	// With a picked folder the file is deleted through it
	@Test
	public void deleteGoesThroughThePickedFolder() throws Exception {
		MainActivity activity = openTab();
		File picked = new File(Environment.getExternalStorageDirectory(), "picked");
		picked.mkdirs();
		File map = new File(picked, "DE-BE.cgmap");
		assertTrue(map.createNewFile());
		// Stores the folder's file Uri under prefPathCG7LLP, the key under which SettingsTest
		// shows the tree picker's answer being kept. The file is only in the picked folder, so
		// only a delete through that Uri can remove it.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("prefPathCG7LLP", Uri.fromFile(picked).toString()).commit();

		// Position 1 is Berlin, whose file lies in the picked folder; Bayern remains at position
		// 0.
		delete(activity, 1);

		assertFalse(map.exists());
		assertEquals("Bayern", rowName(activity, 0));
	}

	// Unpaid, Update all only says it is a premium feature
	@Test
	public void updateAllUnpaidStartsNothing() {
		MainActivity activity = openTab();
		View update = fragment(activity).getView().findViewById(R.id.update_all);
		assertEquals(View.VISIBLE, update.getVisibility());

		update.performClick();

		// Without premium the click shows the only_in_premium toast and queues no service start.
		assertEquals(activity.getString(R.string.only_in_premium), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	// Paid, Update all starts every outdated map and hides itself
	@Test
	public void updateAllPaidStartsEveryOutdatedMap() {
		MainActivity activity = openTab();
		// The static premium flag is set directly, after openTab and before the click.
		MapStore.isPremium = true;
		View update = fragment(activity).getView().findViewById(R.id.update_all);

		update.performClick();

		// Only Bayern is outdated, because Berlin is at the offered version and Paris belongs to
		// source 2. Exactly one start is therefore queued, and the second getNextStartedService
		// returns null.
		assertEquals("DE-BY", shadowOf(activity).getNextStartedService().getStringExtra("country_code"));
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals(View.GONE, update.getVisibility());
	}
}
