/*
 * Launches MainActivity under Robolectric and prints what the UI shows. If a usersources property
 * is given, it first copies that file into the app's storage folder. It prints the action bar
 * tabs, any open list dialog with its checked choice, then the rows of the overview, maps and
 * downloaded tabs. Each tab switch is followed by idle(), so fragments and background loads can
 * settle before their adapters are read.
 */
package com.cybevex.OSMDownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app under Robolectric as the launcher does and prints what it shows (see README):
 * mvn -q test -Dtest=StartExample [-Dusersources=path/to/usersources.xml]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		String userSources = System.getProperty("usersources");
		if (userSources != null) {
			// This is the same OSMDownloader/usersources.xml path that TestSupport.write uses, and
			// REPLACE_EXISTING lets a rerun overwrite a copy left by an earlier run.
			File target = new File(Environment.getExternalStorageDirectory(), "OSMDownloader/usersources.xml");
			target.getParentFile().mkdirs();
			Files.copy(new File(userSources).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();

		ActionBar bar = activity.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("Tab: " + bar.getTabAt(i).getText());
		}
		// Only a showing dialog is printed; the checked position marks one item with (o), and when
		// nothing is checked no item is marked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			ListView items = dialog.getListView();
			for (int i = 0; i < items.getCount(); i++) {
				System.out.println("  " + (i == items.getCheckedItemPosition() ? "(o) " : "( ) ") + items.getItemAtPosition(i));
			}
		}

		System.out.println("Overview:");
		ListAdapter overview = ((OverviewListFragment) activity.getSupportFragmentManager().findFragmentByTag("overview")).getListAdapter();
		for (int i = 0; i < overview.getCount(); i++) {
			MapInfo map = (MapInfo) overview.getItem(i);
			System.out.println("  " + map.getName() + "  " + map.getDate() + " (v:" + map.getVersion() + ")");
		}
		// Each tab switch is followed by idle() so the tab's fragment can be attached before
		// findFragmentByTag looks it up.
		bar.setSelectedNavigationItem(1);
		idle();
		System.out.println("Maps:");
		ExpandableListAdapter maps = ((MainListFragment) activity.getSupportFragmentManager().findFragmentByTag("maps")).adapter;
		for (int group = 0; group < maps.getGroupCount(); group++) {
			for (int child = 0; child < maps.getChildrenCount(group); child++) {
				// The country name comes from the concrete adapter's childMaps array, while
				// getChild supplies the printed item text.
				System.out.println("  " + ((MapExpandableListAdapter) maps).childMaps[group][child].getCountryName() + ": " + maps.getChild(group, child));
			}
		}
		bar.setSelectedNavigationItem(2);
		idle();
		System.out.println("Downloaded:");
		ListAdapter downloaded = ((DownloadedListFragment) activity.getSupportFragmentManager().findFragmentByTag("downloaded")).getListAdapter();
		for (int i = 0; i < downloaded.getCount(); i++) {
			// The downloaded list is cursor-backed: getItem returns the cursor moved to row i, so
			// columns are read by name.
			Cursor row = (Cursor) downloaded.getItem(i);
			System.out.println("  " + row.getString(row.getColumnIndex("name")) + "  " + row.getString(row.getColumnIndex("date"))
					+ " (v:" + row.getString(row.getColumnIndex("version")) + ")");
		}
	}

	/**
	 * Pumps the main looper 100 times with 20 ms sleeps, about 2 s in all, so results that worker
	 * threads post later are still run, which a single idle would miss.
	 */
	static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
