package com.cybevex.OSMDownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public final TestSupport support = new TestSupport();
	MainActivity activity;
	File folder;

	/** Starts on the source with its map folder made; the list is loaded. */
	void start(int sourceId, String appKey, boolean makeFolder) {
		activity = TestSupport.start(sourceId);
		TestSupport.waitFor(() -> MapListTest.overview(activity).getCount() > 0);
		folder = new File(Utils.getSourcePath(activity, appKey));
		if (makeFolder) {
			folder.mkdirs();
			ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
		}
	}

	/** Clicks an Overview row and answers both dialogs as a user does; returns the service's intent. */
	Intent clickAndConfirm(int position) {
		ListView list = ((OverviewListFragment) activity.getSupportFragmentManager().findFragmentByTag("overview")).getListView();
		shadowOf(list).performItemClick(position);
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		return shadowOf(activity).getNextStartedService();
	}

	/** Runs the download service as the system does, until its download thread has ended. */
	void runService(Intent intent) {
		DownloadService_Service service = Robolectric.buildService(DownloadService_Service.class, intent).create().startCommand(0, 1).get();
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	String lastNotificationText() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	static byte[] zip(String name, byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.close();
		return bytes.toByteArray();
	}

	// A click, the big-files warning and the size prompt start the service; the map arrives whole and is recorded
	@Test
	public void clickedMapIsDownloadedIntoTheMapFolder() throws Exception {
		start(1, "cg7", true);
		support.gate = new CountDownLatch(1);

		Intent intent = clickAndConfirm(0);
		Robolectric.buildService(DownloadService_Service.class, intent).create().startCommand(0, 1);
		TestSupport.waitFor(() -> ValueCache.getValue("DE-BE") != null && ValueCache.getValue("DE-BE") > 0);
		// a second click while it runs
		shadowOf(((OverviewListFragment) activity.getSupportFragmentManager().findFragmentByTag("overview")).getListView())
				.performItemClick(0);
		assertEquals(activity.getString(R.string.already_download), ShadowToast.getTextOfLatestToast());
		support.gate.countDown();
		TestSupport.waitFor(() -> !ValueCache.hasKey("DE-BE"));

		assertArrayEquals(support.files.get("DE-BE.cgmap"), Files.readAllBytes(new File(folder, "DE-BE.cgmap").toPath()));
		assertFalse(new File(folder, "DE-BE.cgmap.tmp").exists());
		assertEquals("1.2", DbHelperHolder.getInstance().findMapDownload("DE-BE", "1").getVersion());
		assertEquals(Color.parseColor("#4CAF50"), MapListTest.title(MapListTest.overview(activity), 0).getCurrentTextColor());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showBigFilesWarning", true));
	}

	/** Leaves the first 6 bytes of Berlin's map in its .tmp, as a download that broke off does. */
	void leavePart() throws Exception {
		FileOutputStream tmp = new FileOutputStream(new File(folder, "DE-BE.cgmap.tmp"));
		tmp.write(support.files.get("DE-BE.cgmap"), 0, 6);
		tmp.close();
	}

	// An existing .tmp is resumed with a Range request
	@Test
	public void partialDownloadIsResumed() throws Exception {
		start(1, "cg7", true);
		leavePart();

		runService(clickAndConfirm(0));

		assertEquals("bytes=6-", support.ranges.get(0));
		assertArrayEquals(support.files.get("DE-BE.cgmap"), Files.readAllBytes(new File(folder, "DE-BE.cgmap").toPath()));
	}

	// A server that ignores the Range sends the whole map, which replaces the part in the .tmp
	@Test
	public void wholeAnswerToARangeIsNotAppended() throws Exception {
		start(1, "cg7", true);
		leavePart();
		support.ignoreRanges = true;

		runService(clickAndConfirm(0));

		assertEquals("bytes=6-", support.ranges.get(0));
		assertArrayEquals(support.files.get("DE-BE.cgmap"), Files.readAllBytes(new File(folder, "DE-BE.cgmap").toPath()));
	}

	// A source with unpack set gets the map unzipped and the archive removed
	@Test
	public void zippedMapIsUnpacked() throws Exception {
		support.files.put("FR-IDF.zip", zip("FR-IDF.nm2", "paris map data".getBytes()));
		start(2, "nn", true);

		runService(clickAndConfirm(0));

		assertEquals("paris map data", new String(Files.readAllBytes(new File(folder, "FR-IDF.nm2").toPath())));
		assertFalse(new File(folder, "FR-IDF.zip").exists());
		assertNotNull(DbHelperHolder.getInstance().findMapDownload("FR-IDF", "2"));
	}

	// A folder picked through the system picker (a file: tree URI here) receives the map, unpacked
	@Test
	public void pickedFolderReceivesTheMap() throws Exception {
		support.files.put("FR-IDF.zip", zip("FR-IDF.nm2", "paris map data".getBytes()));
		start(2, "nn", false);
		File picked = new File(Environment.getExternalStorageDirectory(), "picked");
		picked.mkdirs();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("prefPathNNLLP", Uri.fromFile(picked).toString()).commit();

		runService(clickAndConfirm(0));

		assertEquals("paris map data", new String(Files.readAllBytes(new File(picked, "FR-IDF.nm2").toPath())));
		assertEquals(1, picked.list().length);
	}

	// A missing map folder ends in the dir_not_exist notification and records nothing
	@Test
	public void missingFolderEndsInANotification() {
		start(1, "cg7", false);

		runService(clickAndConfirm(0));

		assertTrue(lastNotificationText().contains(activity.getString(R.string.dir_not_exist)));
		assertNull(DbHelperHolder.getInstance().findMapDownload("DE-BE", "1"));
	}

	// The cancel button of a downloading row stops it; the .tmp is deleted and the notification says so
	@Test
	public void cancelStopsTheDownload() {
		start(1, "cg7", true);
		support.gate = new CountDownLatch(1);
		Robolectric.buildService(DownloadService_Service.class, clickAndConfirm(0)).create().startCommand(0, 1);
		TestSupport.waitFor(() -> ValueCache.getValue("DE-BE") != null && ValueCache.getValue("DE-BE") > 0);

		View row = MapListTest.mapsTab(activity).adapter.getChildView(0, 0, false, null, new FrameLayout(activity));
		View cancel = row.findViewById(R.id.cancel_button);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		shadowOf(activity.getMainLooper()).idle();
		support.gate.countDown();
		TestSupport.waitFor(() -> !ValueCache.hasKey("DE-BE"));

		assertFalse(new File(folder, "DE-BE.cgmap.tmp").exists());
		assertFalse(new File(folder, "DE-BE.cgmap").exists());
		assertEquals(activity.getString(R.string.canceld_by_user), lastNotificationText());
		assertNull(DbHelperHolder.getInstance().findMapDownload("DE-BE", "1"));
	}
}
