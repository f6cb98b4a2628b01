/*
 * STAND-IN for the app maker's route, geocode and tile servers and for MapQuest's directions
 * service, none of which can be had here. It speaks the protocol the app's clients speak
 * (line-delimited JSON; length-prefixed binary tiles; MapQuest over HTTP, reached as an HTTP proxy)
 * and computes each answer from the request. It records what the clients report.
 *
 * Routes are plain: from the start north or south along one street to the end's latitude, then
 * east or west along a cross street, with one traffic light at the corner whose signal follows a
 * fixed 60-second cycle (green for the first half).
 */
package com.welbelio.greendriver.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServers {
	public static final int ROUTE_PORT = 9101, GEOCODE_PORT = 9018, TILE_PORT = 9016, MAPQUEST_PORT = 9080;
	public static final double EUGENE_LAT = 44.052069, EUGENE_LON = -123.086754;
	/** Farther than this from the centre of Eugene is outside the coverage area, in metres. */
	public static final double COVERAGE_RADIUS = 30000;
	public static final double CITY_SPEED = 11.176, HIGHWAY_SPEED = 24.587; // 25 and 55 mph, in m/s
	public static final double CYCLE = 60;

	/** The places the geocode server knows: name, address, lat, lon. */
	public static final Object[][] PLACES = {
		{ "Hult Center", "1 Eugene Center, Eugene OR", 44.0488, -123.0927 },
		{ "Valley River Center", "293 Valley River Center, Eugene OR", 44.0694, -123.1006 },
		{ "Autzen Stadium", "2700 Centennial Blvd, Eugene OR", 44.0583, -123.0685 },
		{ "Skinner Butte Park", "248 Cheshire Ave, Eugene OR", 44.0561, -123.0946 },
		{ "Coffee House", "101 W 11th Ave, Eugene OR", 44.0486, -123.0930 },
		{ "Coffee House", "2510 Willamette St, Eugene OR", 44.0311, -123.0917 },
		{ "Portland Airport", "7000 NE Airport Way, Portland OR", 45.5898, -122.5951 },
	};

	/** Every message the route and geocode clients sent, in arrival order. */
	public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Every tile request line, and every query MapQuest's stand-in answered. */
	public final List<String> tileRequests = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> mapquestQueries = Collections.synchronizedList(new ArrayList<String>());

	/** The startup message, sent to clients whose last seen message number is lower. */
	public volatile int startupMessageNumber = 1;
	public volatile int startupAction = 2;
	/** Sent as PREFS after each MESSAGEREQ. */
	public final JSONObject prefs = new JSONObject();
	/** When true, TPRED gives green-probability points instead of a flip time. */
	public volatile boolean predictionsAsPoints;
	/** Transition ids of lights out of order; a route through one gets ALERT_CHRONIC_PROBLEM. */
	public final Set<String> faultyLights = ConcurrentHashMap.newKeySet();

	/** Added to the clock to give the signal cycle's phase; see setSignalPhase. */
	private volatile double phaseShift;

	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());
	private HttpServer mapquest;
	private int deviceIds;

	public static StubServers start() throws IOException {
		StubServers s = new StubServers();
		try {
			s.prefs.put("TURN_FIRST_DIR", 100);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		s.listen(ROUTE_PORT, new Handler() { public void serve(Socket c) throws IOException { s.serveRoutes(c); } });
		s.listen(GEOCODE_PORT, new Handler() { public void serve(Socket c) throws IOException { s.serveGeocodes(c); } });
		s.listen(TILE_PORT, new Handler() { public void serve(Socket c) throws IOException { s.serveTiles(c); } });
		s.mapquest = HttpServer.create(new InetSocketAddress("127.0.0.1", MAPQUEST_PORT), 0);
		s.mapquest.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			s.mapquestQueries.add(query);
			byte[] answer = s.mapquestRoute(query).toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		s.mapquest.start();
		return s;
	}

	/** Runs the stand-ins until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	public void stop() {
		dropConnections();
		for (ServerSocket l : listeners) {
			try {
				l.close();
			} catch (IOException e) {
				// already closed
			}
		}
		mapquest.stop(0);
	}

	/** Ends every open client connection, as a server that goes away would. */
	public void dropConnections() {
		synchronized (connections) {
			for (Socket c : connections) {
				try {
					c.close();
				} catch (IOException e) {
					// already closed
				}
			}
			connections.clear();
		}
	}

	/** The received messages of one type. */
	public List<JSONObject> received(String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (received) {
			for (JSONObject m : received) {
				if (type.equals(m.optString("type"))) out.add(m);
			}
		}
		return out;
	}

	/** Puts every light this many seconds into its cycle now (green for the first half). */
	public void setSignalPhase(double seconds) {
		phaseShift = seconds - serverTime() % CYCLE;
	}

	public static String transId(double lat, double lon) {
		return String.format(Locale.US, "%.4f,%.4f", lat, lon);
	}

	private interface Handler {
		void serve(Socket c) throws IOException;
	}

	private void listen(int port, final Handler handler) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		listeners.add(server);
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					final Socket c = server.accept();
					connections.add(c);
					daemon(() -> {
						try {
							handler.serve(c);
						} catch (IOException | RuntimeException e) {
							// the client went away
						} finally {
							connections.remove(c);
							try {
								c.close();
							} catch (IOException e) {
								// already closed
							}
						}
					});
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		t.start();
	}

	private static double serverTime() {
		return System.currentTimeMillis() / 1000.0;
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dlat = Math.toRadians(lat2 - lat1), dlon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dlat / 2) * Math.sin(dlat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
		return 2 * 6371009 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean inCoverage(double lat, double lon) {
		return distance(lat, lon, EUGENE_LAT, EUGENE_LON) <= COVERAGE_RADIUS;
	}

	private static JSONObject message(String type, JSONObject body) throws JSONException {
		JSONObject m = new JSONObject().put("type", type);
		return body == null ? m : m.put("body", body);
	}

	// ------------------------------------------------------------------ route server

	/** What one route client's connection knows between messages. */
	private static class RouteSession {
		JSONArray lights = new JSONArray();
		boolean routing, outside;
	}

	private void serveRoutes(Socket c) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(c.getOutputStream(), true);
		RouteSession session = new RouteSession();
		String line;
		while ((line = in.readLine()) != null) {
			try {
				JSONObject m = new JSONObject(line);
				received.add(m);
				for (JSONObject reply : answerRoute(m, session)) {
					out.print(reply + "\n");
				}
				out.flush();
			} catch (JSONException e) {
				// not a message; ignored
			}
		}
	}

	private List<JSONObject> answerRoute(JSONObject m, RouteSession session) throws JSONException {
		List<JSONObject> replies = new ArrayList<JSONObject>();
		JSONObject body = m.optJSONObject("body");
		switch (m.optString("type")) {
		case "MESSAGEREQ":
			if (body.optInt("message_number") < startupMessageNumber) {
				replies.add(message("STARTUP_MESSAGE", new JSONObject().put("message_number", startupMessageNumber)
						.put("action_type", startupAction).put("title_text", "Welcome")
						.put("message", "Green Driver shows when the lights ahead turn green.").put("button_text", "OK")));
			}
			if (body.optString("custom_device_id").isEmpty()) {
				replies.add(message("CUSTOM_DEVICE_ID", new JSONObject().put("custom_device_id", "stub-device-" + (++deviceIds))));
			}
			replies.add(message("PREFS", new JSONObject(prefs.toString())));
			break;
		case "STIMEREQ":
			replies.add(message("STIME", new JSONObject().put("stime", serverTime())));
			break;
		case "GPS":
			JSONArray coord = body.getJSONArray("coordinate");
			boolean inside = inCoverage(coord.getDouble(0), coord.getDouble(1));
			if (!inside && !session.outside && session.routing) {
				session.routing = false;
				replies.add(message("NOCRUISE", null));
			} else if (inside && session.outside) {
				replies.add(message("INCITY", null));
			}
			session.outside = !inside;
			if (session.lights.length() > 0) {
				replies.add(predictions(session.lights));
			}
			break;
		case "ROUTEREQ":
			JSONArray start = body.getJSONArray("start"), end = body.getJSONArray("end");
			if (!inCoverage(start.getDouble(0), start.getDouble(1)) || !inCoverage(end.getDouble(0), end.getDouble(1))) {
				replies.add(message("NEED_OUTROUTE", new JSONObject()
						.put("start", new JSONArray().put(start.getDouble(0)).put(start.getDouble(1)))
						.put("end", new JSONArray().put(end.getDouble(0)).put(end.getDouble(1)))));
				break;
			}
			JSONObject route = cityRoute(start.getDouble(0), start.getDouble(1), end.getDouble(0), end.getDouble(1));
			session.lights = route.getJSONArray("lights");
			session.routing = true;
			replies.add(message("ROUTE", route));
			for (int i = 0; i < session.lights.length(); i++) {
				String id = session.lights.getJSONObject(i).getString("transID");
				if (faultyLights.contains(id)) {
					replies.add(message("ALERT_CHRONIC_PROBLEM", new JSONObject().put("title_text", "Signal Problem")
							.put("message", "The light at " + id + " is not working properly.")
							.put("button1_text", "Notify Me").put("button2_text", "No Thanks").put("type", "signal")
							.put("chronic_problem_id", Math.abs(id.hashCode()) % 100000 + 1).put("middle_of_route", false)));
				}
			}
			replies.add(predictions(session.lights));
			break;
		case "MAPQUESTROUTE":
			JSONArray shape = body.getJSONObject("route").getJSONObject("shape").getJSONArray("shapePoints");
			List<double[]> points = new ArrayList<double[]>();
			for (int i = 0; i + 1 < shape.length(); i += 2) {
				points.add(new double[] { shape.getDouble(i), shape.getDouble(i + 1) });
			}
			session.lights = new JSONArray();
			session.routing = true;
			replies.add(message("ROUTE", route(points, new String[] { "Highway 99" }, HIGHWAY_SPEED, false)));
			break;
		case "CRUISEREQ":
			session.routing = false;
			session.lights = new JSONArray();
			break;
		default:
			// ACCEL, CELLSTRENGTH, PARKING, ARRIVED_AT_DESTINATION, ALERT_CHRONIC_PROBLEM_RESPONSE and
			// the rest are only recorded.
			break;
		}
		return replies;
	}

	/** North or south along Willamette St to the end's latitude, then east or west on 13th Ave. */
	private JSONObject cityRoute(double lat1, double lon1, double lat2, double lon2) throws JSONException {
		List<double[]> points = new ArrayList<double[]>();
		points.add(new double[] { lat1, lon1 });
		points.add(new double[] { lat2, lon1 });
		points.add(new double[] { lat2, lon2 });
		return route(points, new String[] { "Willamette St", "13th Ave" }, CITY_SPEED, true);
	}

	/**
	 * A ROUTE body along points; streets[i] starts at point i (the last name holds to the end).
	 * With withLights, each street after the first begins at a traffic light.
	 */
	private JSONObject route(List<double[]> points, String[] streets, double speed, boolean withLights) throws JSONException {
		JSONArray polyline = new JSONArray(), driveTimes = new JSONArray(), streetList = new JSONArray(),
				routeLights = new JSONArray(), lightTimes = new JSONArray(), lights = new JSONArray();
		int n = points.size(), legs = Math.min(streets.length, n - 1);
		double[] cum = new double[n];
		for (int i = 0; i < n; i++) {
			double[] p = points.get(i);
			cum[i] = i == 0 ? 0 : cum[i - 1] + distance(points.get(i - 1)[0], points.get(i - 1)[1], p[0], p[1]);
			polyline.put(new JSONArray().put(p[0]).put(p[1]));
		}
		for (int k = 0; k < legs; k++) {
			double[] p = points.get(k);
			double startPos = cum[k], endPos = k == legs - 1 ? cum[n - 1] : cum[k + 1];
			int space = streets[k].lastIndexOf(' ');
			JSONObject s = new JSONObject().put("name", streets[k]).put("prefix", "")
					.put("infix", space > 0 ? streets[k].substring(0, space) : streets[k])
					.put("suffix", space > 0 ? streets[k].substring(space + 1) : "").put("fedClass", 17).put("turnType", 0);
			if (k > 0 && withLights) {
				String id = transId(p[0], p[1]);
				s.put("nthLight", 1);
				routeLights.put(new JSONArray().put(startPos).put(new JSONObject().put("transID", id).put("crossStreet", streets[k])));
				lightTimes.put(new JSONArray().put(startPos).put(CYCLE / 4));
				lights.put(new JSONObject().put("transID", id).put("lightID", "L" + id).put("entry", new JSONArray().put(p[0]).put(p[1])));
			}
			streetList.put(new JSONArray().put(startPos).put(s));
			if (endPos > startPos) {
				driveTimes.put(new JSONArray().put(endPos).put((endPos - startPos) / speed));
			}
		}
		JSONObject route = new JSONObject().put("polyline", polyline)
				.put("speedLimits", new JSONArray().put(new JSONArray().put(0).put(speed)))
				.put("driveTimes", driveTimes).put("stopTimes", new JSONArray()).put("lightTimes", lightTimes)
				.put("streets", streetList).put("lights", routeLights).put("stops", new JSONArray())
				.put("is_cruising", false).put("is_revision", false);
		return new JSONObject().put("route", route).put("lights", lights).put("seconds_saved", lights.length() * 10);
	}

	/** TPRED for the given lights, all on the same fixed cycle. */
	private JSONObject predictions(JSONArray lights) throws JSONException {
		double now = serverTime(), phase = ((now + phaseShift) % CYCLE + CYCLE) % CYCLE;
		boolean green = phase < CYCLE / 2;
		double flip = (green ? CYCLE / 2 : CYCLE) - phase;
		JSONArray preds = new JSONArray();
		for (int i = 0; i < lights.length(); i++) {
			JSONObject p = new JSONObject().put("transID", lights.getJSONObject(i).getString("transID"))
					.put("is_green", green).put("fixed_change_time", true);
			if (predictionsAsPoints) {
				int g = green ? 1 : 0;
				p.put("green_probs", new JSONArray().put(new JSONArray().put(0).put(g)).put(new JSONArray().put(flip - 3).put(g))
						.put(new JSONArray().put(flip + 3).put(1 - g)).put(new JSONArray().put(flip + CYCLE / 2 - 3).put(1 - g))
						.put(new JSONArray().put(flip + CYCLE / 2 + 3).put(g)));
			} else {
				p.put("flip_time", flip);
			}
			preds.put(p);
		}
		return message("TPRED", new JSONObject().put("stime", now).put("predictions", preds));
	}

	// ------------------------------------------------------------------ geocode server

	private void serveGeocodes(Socket c) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(c.getOutputStream(), true);
		String line;
		while ((line = in.readLine()) != null) {
			try {
				JSONObject m = new JSONObject(line);
				received.add(m);
				if ("GEOCODEREQ".equals(m.optString("type"))) {
					out.print(message("GEOCODE_RES", geocode(m.getJSONObject("body"))) + "\n");
					out.flush();
				}
			} catch (JSONException e) {
				// not a message; ignored
			}
		}
	}

	/** The places whose name or address holds the text asked for (a contact's street for a contact). */
	private JSONObject geocode(JSONObject req) throws JSONException {
		String text = (req.optBoolean("is_contact") ? req.optString("street") : req.optString("destination")).toLowerCase(Locale.US);
		JSONArray found = new JSONArray();
		for (int i = 0; i < PLACES.length && !text.isEmpty(); i++) {
			Object[] p = PLACES[i];
			if (((String) p[0]).toLowerCase(Locale.US).contains(text) || ((String) p[1]).toLowerCase(Locale.US).contains(text)) {
				found.put(new JSONObject().put("name", p[0]).put("address", p[1]).put("lat", p[2]).put("lon", p[3])
						.put("segmentid", "seg-" + i));
			}
		}
		return new JSONObject().put("num_geocodes", found.length()).put("geocodes", found).put("device_id", "stub-geocode-device");
	}

	// ------------------------------------------------------------------ tile server

	/** Each request line is "zoomId tileId...": every tile asked for comes back length-prefixed. */
	private void serveTiles(Socket c) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
		DataOutputStream out = new DataOutputStream(c.getOutputStream());
		String line;
		while ((line = in.readLine()) != null) {
			tileRequests.add(line);
			String[] ids = line.trim().split(" +");
			for (int i = 1; i < ids.length; i++) {
				byte[] data = ("tile " + ids[0] + "/" + ids[i]).getBytes(StandardCharsets.UTF_8);
				out.writeInt(8 + data.length);
				out.writeInt(Integer.parseInt(ids[0]));
				out.writeInt(Integer.parseInt(ids[i]));
				out.write(data);
			}
			out.flush();
		}
	}

	// ------------------------------------------------------------------ MapQuest

	/** A straight route of ten pieces between from=lat,lon and to=lat,lon, in MapQuest's form. */
	private JSONObject mapquestRoute(String query) {
		try {
			double[] from = null, to = null;
			for (String kv : query.split("&")) {
				String[] p = kv.split("=", 2);
				if (p[0].equals("from") || p[0].equals("to")) {
					String[] ll = java.net.URLDecoder.decode(p[1], "UTF-8").split(",");
					double[] v = { Double.parseDouble(ll[0]), Double.parseDouble(ll[1]) };
					if (p[0].equals("from")) from = v; else to = v;
				}
			}
			JSONArray shape = new JSONArray();
			for (int i = 0; i <= 10; i++) {
				shape.put(from[0] + (to[0] - from[0]) * i / 10).put(from[1] + (to[1] - from[1]) * i / 10);
			}
			double metres = distance(from[0], from[1], to[0], to[1]);
			return new JSONObject().put("info", new JSONObject().put("statuscode", 0))
					.put("route", new JSONObject().put("distance", metres / 1609.344).put("time", (int) (metres / HIGHWAY_SPEED))
							.put("shape", new JSONObject().put("shapePoints", shape)));
		} catch (Exception e) {
			try {
				return new JSONObject().put("info", new JSONObject().put("statuscode", 400));
			} catch (JSONException e1) {
				throw new IllegalStateException(e1);
			}
		}
	}
}
