/*
 * A JUnit rule that, before each test, starts an HTTP server on a free local port that serves
 * in-memory map lists and map files. It also clears MapStore's static state and writes a
 * usersources.xml pointing two sources at that server. Tests then start MainActivity on a source,
 * press dialog buttons and use waitFor to pump the main looper until background work shows its
 * result. The handler records each Range header and sends each body in two halves. This lets a
 * test hold a download midway through gate, or answer a resumed request with the whole file
 * through ignoreRanges.
 */
package com.cybevex.OSMDownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A local server of map lists and map files, the test sources, and waiting on the app's threads. */
class TestSupport extends ExternalResource implements HttpHandler {
	HttpServer server;
	/**
	 * Keyed by request path without its leading slash, e.g. "cg7.xml" for /cg7.xml; a path with no
	 * entry gets 404.
	 */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * Every Range header received, in arrival order, so a test can check what a resumed download
	 * asked for.
	 */
	final List<String> ranges = new ArrayList<String>();
	// when set, a response stops halfway until it opens
	volatile CountDownLatch gate;
	// when set, a Range header is ignored and the whole file is sent
	volatile boolean ignoreRanges;

	@Override
	protected void before() throws IOException {
		// Port 0 lets the system pick a free port; url() reads the chosen one back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		// MapStore is cleared before the sources are written, so lists or sources from an earlier
		// test do not carry into this one.
		reset();
		// source 1, cg7: three maps in two countries; source 2, nn: one zipped map
		files.put("cg7.xml", list(map("DE-BE", "Berlin", "2026-11-01 10:00", "DE-BE.cgmap", "1.2"),
				map("DE-BY", "Bayern", "2026-11-02 10:00", "DE-BY.cgmap", "1.3"),
				map("RU-MOW", "Moscow", "2026-11-03 10:00", "RU-MOW.cgmap", "2.0")));
		// No FR-IDF.zip body is registered, so a download of that map gets 404 unless a test adds
		// it to files.
		files.put("nn.xml", list(map("FR-IDF", "Paris", "2026-11-04 10:00", "FR-IDF.zip", "3.1")));
		files.put("DE-BE.cgmap", "berlin map data".getBytes());
		files.put("DE-BY.cgmap", "bayern map data".getBytes());
		files.put("RU-MOW.cgmap", "moscow map data".getBytes());
		// Source 1 has unpack false and source 2 has unpack true; each source's list URL is
		// <title>.xml on this server.
		write("usersources.xml", "<sources>" + source(1, "cg7", "false") + source(2, "nn", "true") + "</sources>");
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	/** MapStore keeps static state between tests. */
	static void reset() {
		MapStore.maps = null;
		MapStore.setSources(null);
		MapStore.setCurrentSource(null);
		MapStore.cur_source_downloaded_maps = null;
		MapStore.cursorLoader = null;
		MapStore.isPremium = false;
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	String map(String code, String name, String date, String file, String version) {
		return "<map><code>" + code + "</code><name>" + name + "</name><name_local>" + name + " (local)</name_local><date>"
				+ date + "</date><url>" + url(file) + "</url><version>" + version + "</version><size>1000</size></map>";
	}

	static byte[] list(String... maps) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<maps>\n");
		for (String map : maps) {
			xml.append(map).append("\n");
		}
		return xml.append("</maps>\n").toString().getBytes();
	}

	String source(int id, String title, String unpack) {
		return "<source><id>" + id + "</id><title>" + title + "</title><credits>test</credits><xml>" + url(title + ".xml")
				+ "</xml><app>" + title + "</app><search>true</search><unpack>" + unpack + "</unpack></source>";
	}

	/** Writes a file into the app's OSMDownloader folder on external storage. */
	static File write(String name, String text) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "OSMDownloader/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** Starts MainActivity as the launcher does, past the first run, on the given source. */
	static MainActivity start(int sourceId) {
		// commit() writes synchronously, so the activity built next already sees sourceID and both
		// firstRun flags set to false.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("firstRun", false).putInt("sourceID", sourceId).putBoolean("firstRun_" + sourceId, false).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Presses a button of the latest dialog, as a user does. */
	static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's other threads go on. */
	static void waitFor(BooleanSupplier condition) {
		// Polling gives up after 10 s; the final assertTrue checks once more, so a condition that
		// turns true right at the deadline still passes.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("condition not met in 10 s", condition.getAsBoolean());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null) {
			ranges.add(range);
			// Every non-digit is stripped, so "bytes=7-" gives offset 7; with ignoreRanges the
			// header is still recorded but the offset stays 0.
			from = ignoreRanges ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		}
		// A nonzero offset answers 206 with only the remaining length; offset 0 answers 200 with
		// the full length.
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
		OutputStream out = exchange.getResponseBody();
		// Example: a 15-byte body from offset 0 sends 7 bytes, waits, then sends 8; from offset 7,
		// half is 7 + 8/2 = 11, so it sends 4, then 4.
		int half = from + (body.length - from) / 2;
		out.write(body, from, half - from);
		out.flush();
		// gate is read once into a local, so a test changing it mid-response does not affect this
		// exchange; after the 10 s await times out, the rest is sent anyway.
		CountDownLatch waitFor = gate;
		if (waitFor != null) {
			try {
				waitFor.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		out.write(body, half, body.length - half);
		out.close();
	}
}
