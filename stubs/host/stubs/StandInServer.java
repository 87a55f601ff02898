/*
 * Stand-in for the theme server and the weather server (OpenWeatherMap's API), which can't be had
 * here: one local HTTP server that the app reaches through the JVM's http.proxyHost and
 * http.proxyPort settings. Each answer is worked out from the request and a small data file:
 * home-packages.properties (theme package -> launcher package) and cities.csv.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

	public final Properties homes = new Properties();
	public final List<String[]> cities = new ArrayList<String[]>();
	/** The path and query of each request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public StandInServer() throws IOException {
		try (FileReader reader = new FileReader("stubs/host/home-packages.properties")) {
			homes.load(reader);
		}
		for (String line : Files.readAllLines(Paths.get("stubs/host/cities.csv"))) {
			if (!line.startsWith("id,")) {
				cities.add(line.split(","));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		requests.add(uri.getRawPath() + "?" + uri.getRawQuery());
		String body = answer(uri.getPath(), query(uri.getRawQuery()));
		byte[] bytes = (body == null ? "{\"cod\":\"404\"}" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** The JSON answer, or null for 404. */
	private String answer(String path, Map<String, String> q) {
		if (path.equals("/home")) {
			String home = homes.getProperty(String.valueOf(q.get("pkg")));
			return home == null ? null : "{\"home\":\"" + home + "\"}";
		}
		if (path.equals("/data/2.5/find")) {
			List<String[]> found = new ArrayList<String[]>();
			if ("like".equals(q.get("type"))) {
				for (String[] city : cities) {
					if (city[1].toLowerCase(Locale.ROOT).contains(q.get("q").toLowerCase(Locale.ROOT))) {
						found.add(city);
					}
				}
			} else {
				found.add(nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))));
			}
			StringBuilder list = new StringBuilder();
			for (String[] city : found) {
				list.append(list.length() == 0 ? "" : ",").append(String.format(Locale.ROOT,
						"{\"id\":%s,\"name\":\"%s\",\"sys\":{\"country\":\"%s\"}}", city[0], city[1], city[2]));
			}
			return "{\"count\":" + found.size() + ",\"list\":[" + list + "]}";
		}
		// Any other path answers only for an id in cities.csv, and the API key that the real
		// service requires is never checked.
		String[] city = byId(q.get("id"));
		if (city == null) {
			return null;
		}
		double temp = temperature(Double.parseDouble(city[5]), q.get("units"));
		// The icon is always 01d and the description repeats main, while the real service picks
		// both from the conditions.
		String weather = String.format(Locale.ROOT,
				"\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"01d\"}]",
				city[6], city[7], city[7]);
		String coord = String.format(Locale.ROOT, "\"coord\":{\"lat\":%s,\"lon\":%s}", city[3], city[4]);
		if (path.equals("/data/2.5/weather")) {
			// Sunrise, sunset, humidity, pressure, wind and clouds are fixed here, and min and max
			// equal the current temperature, unlike the real service's measured values.
			return String.format(Locale.ROOT, "{%s,\"sys\":{\"country\":\"%s\",\"sunrise\":0,\"sunset\":0},%s,"
					+ "\"main\":{\"temp\":%.1f,\"temp_min\":%.1f,\"temp_max\":%.1f,\"humidity\":70,\"pressure\":1012},"
					+ "\"wind\":{\"speed\":3,\"deg\":180},\"clouds\":{\"all\":40},\"id\":%s,\"name\":\"%s\"}",
					coord, city[2], weather, temp, temp, temp, city[0], city[1]);
		}
		if (path.equals("/data/2.5/forecast/daily")) {
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < Integer.parseInt(q.getOrDefault("cnt", "3")); i++) {
				// Day i is stamped i days after the epoch rather than at real forecast times, and
				// every part of each day has the same temperature.
				days.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"dt\":%d,"
						+ "\"temp\":{\"day\":%.1f,\"min\":%.1f,\"max\":%.1f,\"night\":%.1f,\"eve\":%.1f,\"morn\":%.1f},"
						+ "\"pressure\":1012,\"humidity\":70,%s,\"speed\":3,\"deg\":180,\"clouds\":40}",
						86400L * i, temp, temp, temp, temp, temp, temp, weather));
			}
			return String.format(Locale.ROOT, "{\"city\":{\"id\":%s,\"name\":\"%s\",%s,\"country\":\"%s\","
					+ "\"population\":0},\"cnt\":%s,\"list\":[%s]}", city[0], city[1], coord, city[2],
					q.getOrDefault("cnt", "3"), days);
		}
		return null;
	}

	/** Celsius from the data file in the request's units: imperial, metric, or else Kelvin. */
	private static double temperature(double celsius, String units) {
		if ("imperial".equals(units)) {
			return celsius * 9 / 5 + 32;
		}
		return "metric".equals(units) ? celsius : celsius + 273.15;
	}

	private String[] byId(String id) {
		for (String[] city : cities) {
			if (city[0].equals(id)) {
				return city;
			}
		}
		return null;
	}

	private String[] nearest(double lat, double lon) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] city : cities) {
			double dLat = Double.parseDouble(city[3]) - lat;
			double dLon = Double.parseDouble(city[4]) - lon;
			if (dLat * dLat + dLon * dLon < bestDistance) {
				bestDistance = dLat * dLat + dLon * dLon;
				best = city;
			}
		}
		return best;
	}
}
