/*
 * Checks a first run: after TestSupport.reset the activity is built without the shared rule. The
 * action bar must show three tabs in order, Overview, Maps and Downloaded. A source chooser dialog
 * must list four entries, with cg7 first.
 */
package com.cybevex.OSMDownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstRunShowsThreeTabsAndTheSourceChooser() {
		TestSupport.reset();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the pending main-looper tasks so the chooser dialog has been shown before
		// ShadowDialog is asked for it.
		shadowOf(activity.getMainLooper()).idle();

		ActionBar bar = activity.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Overview", bar.getTabAt(0).getText());
		assertEquals("Maps", bar.getTabAt(1).getText());
		assertEquals("Downloaded", bar.getTabAt(2).getText());

		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView sources = chooser.getListView();
		assertEquals(4, sources.getCount());
		assertEquals("cg7", sources.getItemAtPosition(0));
	}
}
