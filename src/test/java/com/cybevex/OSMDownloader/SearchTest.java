/*
 * Robolectric tests of the Search activity, opened through MainActivity's menu. setUp writes a
 * temporary tab-separated places file and starts a NominatimServer on it. It routes HTTP through
 * that server with the http.proxyHost and http.proxyPort system properties, which tearDown clears
 * before stopping the server. A found place leads to a chooser of its country's maps, and a picked
 * map starts the download service. An empty query must do nothing.
 */
package com.cybevex.OSMDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import nominatim.NominatimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	@Rule
	public final TestSupport support = new TestSupport();
	HttpServer nominatim;

	@Before
	public void setUp() throws Exception {
		File places = temp.newFile("places.tsv");
		// Berlin's row ends in de, and the test below expects the German maps Berlin and Bayern to
		// be offered for it.
		Files.write(places.toPath(), "Berlin\t52.52\t13.40\tde\nMoscow\t55.75\t37.62\tru\n".getBytes(StandardCharsets.UTF_8));
		// Port 0 binds any free port; the port actually bound is read back for the proxy setting.
		nominatim = NominatimServer.start(places, 0);
		// With the JVM's HTTP proxy set, plain HTTP requests go to the local server whatever host
		// they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(nominatim.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		nominatim.stop(0);
	}

	/** Starts MainActivity on source 1 with its list loaded, then Search from its menu. */
	static Search openSearch() {
		MainActivity main = TestSupport.start(1);
		// Waits for the map list, so the maps of a found place's country can be offered.
		TestSupport.waitFor(() -> MapStore.maps != null);
		shadowOf(main).clickMenuItem(R.id.menu_search);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Search.class.getName(), intent.getComponent().getClassName());
		// The menu only records the started intent, so Search is built from that intent by hand.
		return Robolectric.buildActivity(Search.class, intent).setup().get();
	}

	static void search(Search search, String query) {
		((EditText) search.findViewById(R.id.searchEdit)).setText(query);
		search.findViewById(R.id.searchButton).performClick();
	}

	// A found place's country offers its maps; picking one starts its download
	@Test
	public void pickingAMapOfTheFoundPlacesCountryStartsItsDownload() {
		Search search = openSearch();
		ListView list = search.getListView();

		search(search, "berlin");
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(((String) list.getAdapter().getItem(0)).startsWith("Berlin"));
		shadowOf(list).performItemClick(0);
		// the progress dialog is an AlertDialog too
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

		// The chooser offers the two German maps. Picking the first starts the service for DE-BE
		// and finishes Search.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView maps = chooser.getListView();
		assertEquals(2, maps.getCount());
		assertEquals("Berlin (local)", maps.getItemAtPosition(0));
		assertEquals("Bayern (local)", maps.getItemAtPosition(1));
		shadowOf(chooser).clickOnItem(0);

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("DE-BE", started.getStringExtra("country_code"));
		assertTrue(search.isFinishing());
	}

	// An empty query neither shows progress nor asks Nominatim
	@Test
	public void emptyQueryDoesNothing() {
		Search search = openSearch();
		Dialog before = ShadowDialog.getLatestDialog();

		search(search, "");

		// Besides the missing progress dialog, no new dialog appears and the results list never
		// gets an adapter.
		assertNull(search.progressDialog);
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertNull(search.getListView().getAdapter());
	}
}
