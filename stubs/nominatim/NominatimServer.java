// Stand-in for Nominatim, OpenStreetMap's geocoding server (not reachable here). It answers
// /search?format=json&q= and /reverse?format=json&lat=&lon= from a small place file, one place a
// line: display_name, lat, lon and country_code, separated by tabs. The app reaches it unchanged
// through the JVM's http.proxyHost and http.proxyPort settings:
//   java -cp target/classes nominatim.NominatimServer stubs/nominatim/places.tsv 8089
package nominatim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NominatimServer implements HttpHandler {
	private final List<String[]> places = new ArrayList<String[]>();

	NominatimServer(File placeFile) throws IOException {
		for (String line : Files.readAllLines(placeFile.toPath(), StandardCharsets.UTF_8)) {
			String[] place = line.split("\t");
			if (place.length == 4) {
				places.add(place);
			}
		}
	}

	public static HttpServer start(File placeFile, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		NominatimServer handler = new NominatimServer(placeFile);
		server.createContext("/search", handler);
		server.createContext("/reverse", handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Nominatim stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String body;
		if (exchange.getRequestURI().getPath().equals("/search")) {
			String q = query.containsKey("q") ? query.get("q").toLowerCase(Locale.ROOT) : "";
			StringBuilder json = new StringBuilder("[");
			for (String[] place : places) {
				// A plain case-blind substring match, unlike real Nominatim's full-text search.
				if (!q.isEmpty() && place[0].toLowerCase(Locale.ROOT).contains(q)) {
					json.append(json.length() > 1 ? "," : "").append(placeJson(place));
				}
			}
			body = json.append("]").toString();
		} else {
			body = reverse(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// the nearest place of the file, with its country code as the address
	private String reverse(double lat, double lon) {
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] place : places) {
			double dLat = Double.parseDouble(place[1]) - lat;
			double dLon = Double.parseDouble(place[2]) - lon;
			// Any point gets the nearest place, however far; real Nominatim gives a fuller
			// address.
			if (dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				nearest = place;
			}
		}
		if (nearest == null) {
			return "{\"error\":\"Unable to geocode\"}";
		}
		String json = placeJson(nearest);
		return json.substring(0, json.length() - 1) + ",\"address\":{\"country_code\":\"" + nearest[3] + "\"}}";
	}

	/**
	 * Real results also carry place_id, boundingbox and more.
	 */
	private static String placeJson(String[] place) {
		return "{\"display_name\":\"" + place[0].replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"lat\":\""
				+ place[1] + "\",\"lon\":\"" + place[2] + "\"}";
	}
}
