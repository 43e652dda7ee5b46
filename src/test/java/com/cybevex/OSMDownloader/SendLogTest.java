/*
 * Robolectric tests of SendLogActivity, opened with the intent that MainActivity's menu starts.
 * The positive button must lead to an ACTION_CHOOSER intent that wraps an ACTION_SEND text/plain
 * intent, whose text starts with the app name and the app_version string, and the activity must
 * finish. The negative button finishes without starting any activity.
 */
package com.cybevex.OSMDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendLogTest {
	@Rule
	public final TestSupport support = new TestSupport();

	/** Starts SendLogActivity as MainActivity's menu does. */
	static SendLogActivity open() {
		MainActivity main = TestSupport.start(1);
		shadowOf(main).clickMenuItem(R.id.menu_send_log);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SendLogActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SendLogActivity.class, intent).setup().get();
	}

	// Send collects the log and offers it, with the app version, to a chooser of text senders
	@Test
	public void sendOpensAChooserWithTheLogText() {
		SendLogActivity activity = open();

		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		Intent[] chooser = new Intent[1];
		// The chooser intent arrives later, so it is polled; the one-element array lets the lambda
		// keep what it found, since a lambda cannot assign a local variable.
		TestSupport.waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);

		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("OSMDownloader " + activity.getString(R.string.app_version)));
		assertTrue(activity.isFinishing());
	}

	// Exit closes the activity without sending
	@Test
	public void exitFinishes() {
		SendLogActivity activity = open();

		TestSupport.press(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
