/*
 * Robolectric tests of Settings and DirectoryChooserActivity, with a chooser folder holding
 * sub-folders a and b under external storage. Preferences are triggered by calling their click
 * listeners, and results are fed back through the activity shadow. The tree picker's Uri lands in
 * prefPathCG7LLP, a persisted permission and the summary, and the chooser's path lands in
 * prefPathCG7. prefRescan fills the download database from the files of the CG7 folder. The
 * chooser tests browse, confirm, cancel, create a missing folder and pick up a new one.
 */
package com.cybevex.OSMDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final TestSupport support = new TestSupport();
	File folder;

	@Before
	public void setUp() throws Exception {
		folder = new File(Environment.getExternalStorageDirectory(), "chooser");
		new File(folder, "a").mkdirs();
		new File(folder, "b").mkdirs();
	}

	static void click(Settings settings, String key) {
		Preference preference = settings.findPreference(key);
		// The listener is called directly, so a preference without one would fail here with a
		// NullPointerException.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	static DirectoryChooserActivity chooser(String dir) {
		// base_selected_dir is the folder the chooser shows first.
		Intent intent = new Intent().putExtra("base_selected_dir", dir);
		return Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.directory_list);
	}

	// The CG7 folder is picked through the system's tree picker and its answer is kept
	@Test
	public void cg7FolderIsPickedAndStored() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

		click(settings, "prefPathCG7");

		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		// Request code 4 belongs to the tree picker, and 0 to DirectoryChooserActivity, as the
		// next test uses.
		assertEquals(4, picker.requestCode);
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
		assertEquals(Uri.fromFile(folder).toString(), prefs.getString("prefPathCG7LLP", null));
		assertEquals(Uri.fromFile(folder), settings.getContentResolver().getPersistedUriPermissions().get(0).getUri());
		assertEquals(Uri.fromFile(folder).toString(), settings.findPreference("prefPathCG7").getSummary());
	}

	// The answer of DirectoryChooserActivity (request 0) is kept as the CG7 path
	@Test
	public void chooserAnswerIsStoredAsPath() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		Intent chooser = new Intent(settings, DirectoryChooserActivity.class);
		// Starting with request 0 records it, so the later receiveResult is delivered with that
		// code.
		settings.startActivityForResult(chooser, 0);

		shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selected_dir", folder.getPath()));

		assertEquals(folder.getPath(), PreferenceManager.getDefaultSharedPreferences(settings).getString("prefPathCG7", null));
	}

	/** Starts on source 1, whose list has a .cgnet map too, and puts map files into the CG7 folder. */
	MainActivity startWithMapFiles(boolean firstRun) throws Exception {
		support.files.put("cg7.xml", TestSupport.list(support.map("DE-BE", "Berlin", "2026-11-01 10:00", "DE-BE.cgmap", "1.2"),
				support.map("RU-MOW", "Moscow", "2026-11-03 10:00", "RU-MOW.cgnet", "2.0")));
		MainActivity activity = TestSupport.start(1);
		// firstRun_1 is source 1's first-run flag. When it is true, opening the Downloaded tab
		// rescans, which the test below relies on.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("firstRun_1", firstRun).commit();
		TestSupport.waitFor(() -> MapStore.maps != null);
		File maps = new File(Utils.getSourcePath(activity, "cg7"));
		maps.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(maps, "DE-BE.cgmap"));
		// Writes .cgmap header bytes, and the rescan test expects 1.7 as the version read from
		// them.
		out.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 7, 0, 0, 0, 0 });
		out.close();
		// The .cgnet file is left empty; its version is recorded as the unknown_version string.
		new File(maps, "RU-MOW.cgnet").createNewFile();
		return activity;
	}

	// A rescan records a .cgmap with the version of its header and a .cgnet with an unknown version
	@Test
	public void rescanRecordsTheMapsOfTheCg7Folder() throws Exception {
		startWithMapFiles(false);
		click(Robolectric.buildActivity(Settings.class).setup().get(), "prefRescan");

		MapDownloadDbHelper db = DbHelperHolder.getInstance();
		// The rescan finishes later, so the test polls for the RU-MOW record before reading either
		// record.
		TestSupport.waitFor(() -> db.findMapDownload("RU-MOW", "1") != null);
		assertEquals("1.7", db.findMapDownload("DE-BE", "1").getVersion());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_version), db.findMapDownload("RU-MOW", "1").getVersion());
	}

	// The first run of a source rescans when its Downloaded tab opens, and fills it
	@Test
	public void firstRunOfASourceRescans() throws Exception {
		MainActivity activity = startWithMapFiles(true);

		// With firstRun_1 true, selecting the tab rescans the two files. Rows made by the rescan
		// are titled by local names such as "Berlin (local)".
		activity.getSupportActionBar().setSelectedNavigationItem(2);

		TestSupport.waitFor(() -> DownloadedTest.downloaded(activity) != null && DownloadedTest.downloaded(activity).getCount() == 2);
		assertEquals("Berlin (local)", DownloadedTest.rowName(activity, 0));
	}

	// Without a loaded list a rescan only says so
	@Test
	public void rescanWithoutListSaysSo() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		click(settings, "prefRescan");

		// With no map list loaded, the rescan only shows the no_available_maps_data toast.
		assertEquals(settings.getString(R.string.no_available_maps_data), ShadowToast.getTextOfLatestToast());
	}

	// The chooser lists sub-folders, opens one, goes up and returns the shown folder
	@Test
	public void chooserBrowsesAndReturnsTheShownFolder() {
		DirectoryChooserActivity activity = chooser(folder.getPath());
		ListView list = list(activity);
		assertEquals(2, list.getCount());
		assertEquals("a", list.getItemAtPosition(0));
		assertEquals("b", list.getItemAtPosition(1));

		// Opening a makes it the shown folder and empties the list, since a has no sub-folders.
		// btn_parent brings back a and b. Confirm then returns the folder shown at that moment,
		// the parent.
		list.performItemClick(null, 0, 0);
		assertEquals(new File(folder, "a").getAbsolutePath(), activity.selectedFolderView.getText().toString());
		assertEquals(0, list.getCount());
		activity.findViewById(R.id.btn_parent).performClick();
		assertEquals(2, list.getCount());
		activity.findViewById(R.id.btn_confirm).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(folder.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("selected_dir"));
	}

	// Cancel returns nothing
	@Test
	public void chooserCancelGivesCanceled() {
		DirectoryChooserActivity activity = chooser(folder.getPath());

		activity.findViewById(R.id.btn_cancel).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	// A missing start folder is created after Yes
	@Test
	public void chooserCreatesAMissingFolder() {
		// Both levels are missing, and after Yes they exist as a directory.
		File missing = new File(folder, "new/maps");
		DirectoryChooserActivity activity = chooser(missing.getPath());

		// The positive press answers the dialog that offers to create the missing start folder.
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);

		assertTrue(missing.isDirectory());
		assertEquals(activity.getString(R.string.create_folder_success), ShadowToast.getTextOfLatestToast());
	}

	// A folder made in the shown folder appears in the list
	@Test
	public void chooserShowsANewFolder() {
		DirectoryChooserActivity activity = chooser(folder.getPath());

		// The folder is made after the chooser is shown and the list refreshes by itself, so the
		// test polls for three entries.
		new File(folder, "c").mkdirs();

		TestSupport.waitFor(() -> list(activity).getCount() == 3);
	}
}
