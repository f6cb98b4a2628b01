package com.welbelio.greendriver.destinations;

import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.utilities.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks MapQuest's directions service for a route where the route server has no coverage. The
 * route server receives the answer as MAPQUESTROUTE.
 */
public class MapquestRoutingClient {
	private static final String DIRECTIONS_URL =
			"http://open.mapquestapi.com/directions/v2/route?outFormat=json&fullShape=true&from=%f,%f&to=%f,%f";
	private static final int TIMEOUT_MILLIS = 10 * 1000;

	/**
	 * Returns MapQuest's JSON answer for a route from start to end, or null when there is no
	 * answer or it holds no route.
	 */
	public static JSONObject getOutsideCoverageRoute(Coord start, Coord end) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(String.format(Locale.US, DIRECTIONS_URL, start.lat(), start.lon(), end.lat(), end.lon()));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JSONObject answer = new JSONObject(Util.slurpInputStream(conn.getInputStream()));
			// statuscode 0 is success; any other code comes with an empty route
			if (answer.optJSONObject("info") == null || answer.getJSONObject("info").optInt("statuscode", -1) != 0
					|| answer.optJSONObject("route") == null) {
				return null;
			}
			return answer;
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
