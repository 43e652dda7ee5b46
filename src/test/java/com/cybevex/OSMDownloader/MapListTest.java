/*
 * Robolectric tests of how the map list served by the TestSupport rule feeds the Overview and Maps
 * tabs. The static helpers find the overview adapter by fragment tag, switch to the Maps tab and
 * poll for its fragment, and inflate a row title; DownloadedTest reuses them. The tests cover
 * storing and reusing the list, an unreachable list, grouping by country, title colours from the
 * download database, and progress bars in recycled rows. The last two tests switch sources through
 * the menu chooser, where a CountDownLatch on the rule holds the list download back to show that
 * the screen is not blocked.
 */
package com.cybevex.OSMDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MapListTest {
	@Rule
	public final TestSupport support = new TestSupport();

	static ListAdapter overview(MainActivity activity) {
		// Casts the fragment found by tag without a check; if it is absent, calling getListAdapter
		// fails with a NullPointerException.
		return ((OverviewListFragment) activity.getSupportFragmentManager().findFragmentByTag("overview")).getListAdapter();
	}

	static MainListFragment mapsTab(MainActivity activity) {
		// Selecting index 1 may add the fragment only later, so the tag is polled before the
		// fragment is returned.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("maps") != null);
		return (MainListFragment) activity.getSupportFragmentManager().findFragmentByTag("maps");
	}

	static TextView title(ListAdapter adapter, int position) {
		return (TextView) adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()))
				.findViewById(R.id.listTitle);
	}

	// The list is downloaded, kept as maplist_<id>.xml and its utf copy, and parsed into the Overview tab
	@Test
	public void overviewListsTheMapsOfTheDownloadedList() {
		MainActivity activity = TestSupport.start(1);
		TestSupport.waitFor(() -> overview(activity).getCount() == 3);

		assertEquals("Berlin", ((MapInfo) overview(activity).getItem(0)).getName());
		assertEquals("Moscow", title(overview(activity), 2).getText());
		File folder = new File(Environment.getExternalStorageDirectory(), "OSMDownloader");
		assertTrue(new File(folder, "maplist_1.xml").exists());
		assertTrue(new File(folder, "maplist_1_utf.xml").exists());
	}

	// Within ten minutes the stored list is read again, not downloaded
	@Test
	public void aFreshListIsNotDownloadedAgain() throws Exception {
		TestSupport.start(1);
		TestSupport.waitFor(() -> MapStore.maps != null);
		// Swaps the served cg7.xml for a one-map list after the first load. A new download would
		// leave one map, so a size of 3 shows that the stored list was read instead.
		support.files.put("cg7.xml", TestSupport.list(support.map("IT-RM", "Roma", "2026-11-05 10:00", "IT-RM.cgmap", "1.0")));

		// Runs LoadMapData and blocks on get() until it has finished, with null as its second
		// argument.
		new LoadMapData(RuntimeEnvironment.getApplication(), null).execute().get();

		assertEquals(3, MapStore.maps.size());
	}

	// A list that cannot be downloaded leaves the lists empty
	@Test
	public void anUnreachableListLeavesTheTabsEmpty() {
		// Dropping the file from the rule's map makes the list request fail before the activity
		// starts.
		support.files.remove("cg7.xml");
		MainActivity activity = TestSupport.start(1);

		assertEquals(0, mapsTab(activity).adapter.getGroupCount());
		assertEquals(0, overview(activity).getCount());
	}

	// Maps grouped by country, sorted by the country's name, titled by their local names
	@Test
	public void mapsTabGroupsTheMapsByCountry() {
		MainActivity activity = TestSupport.start(1);
		TestSupport.waitFor(() -> overview(activity).getCount() == 3);
		ExpandableListAdapter adapter = mapsTab(activity).adapter;

		// Berlin and Bayern form the first group, and Russia with Moscow the second. Children are
		// titled by their "(local)" names, and the group row shows the country name.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		assertEquals("Berlin (local)", adapter.getChild(0, 0));
		assertEquals("Moscow (local)", adapter.getChild(1, 0));
		TextView group = (TextView) adapter.getGroupView(1, false, null, new FrameLayout(activity)).findViewById(R.id.row_name);
		assertEquals("Russia", group.getText());
	}

	// Green for the same version, amber for another, red for one more than 30 days older, black when not downloaded
	@Test
	public void titlesAreColouredByWhatIsDownloaded() {
		MainActivity activity = TestSupport.start(1);
		TestSupport.waitFor(() -> overview(activity).getCount() == 3);
		MapDownloadDbHelper db = DbHelperHolder.getInstance();
		// Berlin is stored at the offered 1.2 and shows green. Bayern is stored at an older
		// version but within 30 days and shows amber (#FFC107). Moscow's download is more than 30
		// days older and shows red. updateDownloadedMaps must run after the inserts for the
		// adapter to see them.
		db.insertMapDownload(new MapInfo("DE-BE", "Berlin", "", "2026-11-01 10:00", "", "1.2", "1000"), "1");
		db.insertMapDownload(new MapInfo("DE-BY", "Bayern", "", "2026-10-30 10:00", "", "1.1", "1000"), "1");
		db.insertMapDownload(new MapInfo("RU-MOW", "Moscow", "", "2026-09-01 10:00", "", "1.0", "1000"), "1");
		MapStore.updateDownloadedMaps(activity);

		assertEquals(Color.parseColor("#4CAF50"), title(overview(activity), 0).getCurrentTextColor());
		assertEquals(Color.parseColor("#FFC107"), title(overview(activity), 1).getCurrentTextColor());
		assertEquals(Color.parseColor("#FF5722"), title(overview(activity), 2).getCurrentTextColor());
		// Only the country code is filled in. The black title after the refresh shows that this is
		// enough for the record to be removed.
		db.deleteMapDownload(new MapInfo("DE-BE", "", "", "", "", "", ""), "1");
		MapStore.updateDownloadedMaps(activity);
		assertEquals(Color.BLACK, title(overview(activity), 0).getCurrentTextColor());
	}

	// A row that showed an unpacking (indeterminate) bar, recycled for a downloading map, shows its progress
	@Test
	public void aRecycledRowShowsTheProgressOfItsMap() {
		MainActivity activity = TestSupport.start(1);
		TestSupport.waitFor(() -> overview(activity).getCount() == 3);
		// The ValueCache keys hold per-map progress. -1 for Berlin shows as an indeterminate
		// (unpacking) bar, and 40 for Bayern as a bar at 40.
		ValueCache.registerKey("DE-BE");
		ValueCache.setValue("DE-BE", -1);
		ValueCache.registerKey("DE-BY");
		ValueCache.setValue("DE-BY", 40);
		FrameLayout parent = new FrameLayout(activity);
		// Binds Berlin into new views, notes that its bar is indeterminate, then rebinds the same
		// views for Bayern. The recycled bars must leave indeterminate mode and show 40.
		View row = overview(activity).getView(0, null, parent);
		View child = mapsTab(activity).adapter.getChildView(0, 0, false, null, parent);
		boolean unpacking = ((ProgressBar) row.findViewById(R.id.download_bar)).isIndeterminate();
		overview(activity).getView(1, row, parent);
		mapsTab(activity).adapter.getChildView(0, 1, false, child, parent);
		// The keys are removed before the asserts, so a failing assert cannot leave progress in
		// the static cache for later tests.
		ValueCache.removeKey("DE-BE");
		ValueCache.removeKey("DE-BY");

		assertTrue(unpacking);
		for (View view : new View[] { row, child }) {
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.download_bar);
			assertFalse(bar.isIndeterminate());
			assertEquals(40, bar.getProgress());
		}
	}

	/** Chooses the source at the position through the menu's chooser, as a user does; returns the ms it held the screen. */
	static long choose(MainActivity activity, int position) {
		// Only the positive press is timed. While the gate is closed the new list cannot arrive,
		// so a short time shows that the press did not wait for it.
		shadowOf(activity).clickMenuItem(R.id.menu_source);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
		long start = System.currentTimeMillis();
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		return System.currentTimeMillis() - start;
	}

	// While the new source's list downloads, the Maps and Downloaded tabs do not hold the screen
	@Test
	public void aSourceChangeDoesNotWaitForTheListOnTheScreen() {
		MainActivity activity = TestSupport.start(1);
		TestSupport.waitFor(() -> overview(activity).getCount() == 3);
		MainListFragment maps = mapsTab(activity);
		// A fresh latch with count 1 holds the served list until countDown. The choice must return
		// in under 5000 ms while it is held.
		support.gate = new CountDownLatch(1);

		assertTrue(choose(activity, 1) < 5000);
		support.gate.countDown();
		// The Maps fragment fetched before the switch is updated in place to source 2's single
		// group with Paris.
		TestSupport.waitFor(() -> maps.adapter.getGroupCount() == 1 && "Paris (local)".equals(maps.adapter.getChild(0, 0)));

		activity.getSupportActionBar().setSelectedNavigationItem(2);
		TestSupport.waitFor(() -> DownloadedTest.downloaded(activity) != null);
		// Berlin is recorded for source 1, and source 1's list date preference is removed.
		// Switching back then downloads the list again through a new gate, instead of reading the
		// stored copy that counts as fresh for ten minutes.
		DbHelperHolder.getInstance().insertMapDownload(new MapInfo("DE-BE", "Berlin", "", "2026-11-01 10:00", "", "1.2", "1000"), "1");
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("1_listUpdateDate").commit();
		support.gate = new CountDownLatch(1);

		assertTrue(choose(activity, 0) < 5000);
		support.gate.countDown();
		TestSupport.waitFor(() -> DownloadedTest.downloaded(activity).getCount() == 1 && "Berlin".equals(DownloadedTest.rowName(activity, 0)));
	}

	// The menu's chooser lists usersources.xml; OK stores the source and every tab shows its maps
	@Test
	public void choosingAnotherSourceShowsItsMapsInEveryTab() {
		MainActivity activity = TestSupport.start(1);
		TestSupport.waitFor(() -> overview(activity).getCount() == 3);
		DbHelperHolder.getInstance().insertMapDownload(new MapInfo("FR-IDF", "Paris", "", "2026-11-04 10:00", "", "3.1", "1000"), "2");

		shadowOf(activity).clickMenuItem(R.id.menu_source);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// This chooser shows the two entries of usersources.xml, not the four of the first-run
		// chooser in MainActivityTest.
		assertEquals(2, chooser.getListView().getCount());
		assertEquals("nn", chooser.getListView().getItemAtPosition(1));
		shadowOf(chooser).clickOnItem(1);
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);

		TestSupport.waitFor(() -> overview(activity).getCount() == 1);
		assertEquals("Paris", ((MapInfo) overview(activity).getItem(0)).getName());
		// The choice is stored as the int preference sourceID; -1 would mean that nothing was
		// stored.
		assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("sourceID", -1));
		MapExpandableListAdapter maps = mapsTab(activity).adapter;
		assertEquals("Paris (local)", maps.getChild(0, 0));
		assertEquals("France", ((TextView) maps.getGroupView(0, false, null, new FrameLayout(activity)).findViewById(R.id.row_name)).getText());
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		TestSupport.waitFor(() -> DownloadedTest.downloaded(activity) != null && DownloadedTest.downloaded(activity).getCount() == 1);
		assertEquals("Paris", DownloadedTest.rowName(activity, 0));
	}
}
