/*
 * Drives Main through whole trips against the servers held in stubs. Each trip asks for a route,
 * then shows, sums up and speaks it, and GPS fixes along it move the turn directions on until the
 * car arrives or the trip ends. Fixes are placed in metres from LAT, LON by multiplying by M_LAT
 * and M_LON, so each test reads as distances along the streets. What the app sent is checked
 * through stubs.received, and what it shows or says is read from Main's views and the speaker's
 * shadow. Replies come back asynchronously, so the tests advance with idle and waitUntil.
 */
package com.welbelio.greendriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.routing.TurnDirection.TurnType;
import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.routing.croute.CRouteTest;
import com.welbelio.greendriver.utilities.Util;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Routing to a destination against the route server and MapQuest stand-ins. */
public class RoutingTest extends AppTest {
	/**
	 * Shares ConnectionTest's destination, so both test classes route to the same point.
	 */
	static final double DEST_LAT = ConnectionTest.DEST_LAT, DEST_LON = ConnectionTest.DEST_LON;
	/**
	 * Degrees per metre: 111195.08 m is one degree of latitude on a 6371009 m sphere. A degree of
	 * longitude shrinks by cos(LAT), so M_LON is larger; 10 * M_LAT is about 10 m north or south.
	 */
	static final double M_LAT = 1 / 111195.08, M_LON = 1 / (111195.08 * Math.cos(Math.toRadians(LAT)));

	/**
	 * Everything Main's speaker has said, in order, as recorded by its Robolectric shadow.
	 */
	private List<String> spoken() {
		return shadowOf(main.getSpeaker()).getSpokenTextList();
	}

	/** How far above the bottom of Main's window a view's top is, in pixels. */
	private int above(View v) {
		// getLocationInWindow gives the view's top-left corner. Subtracting its y from the decor
		// view's height measures from the bottom, so with a height of 800 and a top at 550 the
		// result is 250.
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return main.getWindow().getDecorView().getHeight() - xy[1];
	}

	/** The last thing spoken, spaces collapsed. */
	private String last(List<String> l) {
		// Trimming and collapsing runs of spaces lets exact comparisons ignore the padding the
		// speech text carries.
		return l.get(l.size() - 1).trim().replaceAll(" +", " ");
	}

	@Test
	public void aRouteIsShownSummedUpAndSpoken() throws Exception {
		launchConnected();
		// The car starts 10 m south of LAT, moving north (course 0) at 4; the ROUTEREQ checks
		// below show these values are sent as start, speed and course.
		fix(LAT - 10 * M_LAT, LON, 4, 0);
		routeTo(DEST_LAT, DEST_LON, "Corner Cafe");
		JSONObject req = stubs.received("ROUTEREQ").get(0).getJSONObject("body");
		assertEquals(LAT - 10 * M_LAT, req.getJSONArray("start").getDouble(0), 1e-9);
		assertEquals(4, req.getDouble("speed"), 1e-9);
		assertEquals(0, req.getDouble("course"), 1e-9);
		assertEquals("Corner Cafe Eugene OR", req.getString("end_desc"));
		assertEquals("Corner Cafe Eugene OR", req.getString("request_desc"));
		assertEquals("seg-1", req.getString("segmentid"));

		// The dashboard texts are read now, right after routing; index 0 is the ETA and index 2
		// the miles left.
		List<String> dash = texts(main.findViewById(R.id.dashboard));
		String eta = Util.getETAFromTimeRemaining(main.getRoute().getRemainingTime(0));

		// A frame later the trip panel is up, for five seconds.
		idle(20);
		View panel = main.findViewById(R.id.tripSummaryView);
		Button dismiss = (Button) main.findViewById(R.id.dismissButton);
		assertEquals(250, above(panel));
		assertEquals(60, above(dismiss));
		assertEquals("Dismiss (5)", dismiss.getText().toString());
		// The panel is outlined at its foot.
		Bitmap drawn = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(drawn));
		assertEquals(Color.red(Config.TSV_BACKGROUND_STROKE_COLOR), Color.red(drawn.getPixel(240, panel.getHeight() - 1)), 2);
		assertTrue(dismiss.isEnabled());
		assertEquals("To: Corner Cafe Eugene OR", ((TextView) main.findViewById(R.id.destinationLabel)).getText().toString());
		double length = main.getRoute().getLength();
		assertEquals("Total Duration: " + Util.formatRemainingTime(main.getRoute().getRemainingTime(0)) + "\nTotal Distance: 0.3mi",
				((TextView) main.findViewById(R.id.tripInfoLabel)).getText().toString());
		// After 5000 ms the countdown has run out: the button loses its count and is disabled, and
		// the panel has dropped to 30 px above the bottom.
		idle(5000);
		assertEquals("Dismiss", dismiss.getText().toString());
		assertFalse(dismiss.isEnabled());
		assertEquals(30, above(panel));

		// Dashboard: ETA and miles left; HUD: the turn onto 13th Ave, 210 m ahead.
		assertEquals(eta, dash.get(0));
		// Metres to miles, rounded to one decimal; a 483 m route gives 0.3.
		assertEquals(String.valueOf(Util.round(length * 0.000621371192, 1)), dash.get(2));
		assertEquals(TurnType.RIGHT, main.getRoute().getNextDirection().turnType());
		assertEquals(List.of("0.1 mi"), texts(main.findViewById(R.id.turnIcon)));
		assertEquals(List.of("AVE", "13TH"), texts(main.findViewById(R.id.streetSign)));

		// Spoken: the opening, then each direction once the car reaches it, unless muted.
		assertTrue(spoken().get(0).startsWith("Routing to Corner Cafe , starting from"));
		// A fix 70 m farther north brings the first turn notice. The assertion message is the
		// utterance itself, so a failure shows what was said.
		fix(LAT + 60 * M_LAT, LON, 4, 0);
		assertTrue(last(spoken()), last(spoken()).startsWith("in a quarter mile, turn right at the light onto"));
		assertTrue(last(spoken()).contains("thirteenth avenue"));
		// Once muted, a further fix 90 m on adds nothing to the spoken list.
		main.findViewById(R.id.mute).performClick();
		int count = spoken().size();
		fix(LAT + 150 * M_LAT, LON, 4, 0);
		assertEquals(count, spoken().size());
	}

	@Test
	public void aRouteWithTurnsGivesItsDirectionsAndTheTurnAfter() throws Exception {
		// Street positions are metres along the polyline: Willamette from 0, 13th Ave from the
		// corner at 300, Oak from 400. The speed limit is 11.176 m/s throughout.
		launchConnected();
		// North 300 m on Willamette, right for 100 m on 13th, left on Oak for 300 m.
		JSONObject route = CRouteTest.lRoute()
				.put("polyline", CRouteTest.a(CRouteTest.a(LAT, LON), CRouteTest.a(LAT + 300 * M_LAT, LON),
						CRouteTest.a(LAT + 300 * M_LAT, LON + 100 * M_LON), CRouteTest.a(LAT + 600 * M_LAT, LON + 100 * M_LON)))
				.put("streets", CRouteTest.a(CRouteTest.a(0, CRouteTest.street("Willamette", "St")),
						CRouteTest.a(300, CRouteTest.street("13th", "Ave")), CRouteTest.a(400, CRouteTest.street("Oak", "St"))))
				.put("speedLimits", CRouteTest.a(CRouteTest.a(0, 11.176)));
		// The destination is set first, so the ROUTE message posted straight to the UI handler is
		// taken as the route to it, with no server involved.
		main.setDestination(new Geocode(new Coord(LAT + 600 * M_LAT, LON + 100 * M_LON), "Oak Place", "", "Oak Place", null));
		main.getUIHandler().sendMessage(Util.obtainMessage(MessageType.ROUTE,
				new JSONObject().put("route", route).put("seconds_saved", 0)));
		idle(0);
		assertEquals(TurnType.RIGHT, main.getRoute().getNextDirection().turnType());
		assertEquals(TurnType.LEFT, main.getRoute().getNextDirection().turnTypeAfter());
		// U+21B0 is the up-then-left arrow shown for the turn after the next one.
		assertEquals(List.of("Then: ", "\u21B0"), texts(main.findViewById(R.id.afterNextTurnView)));

		// 50 m before the corner, with the left turn only 100 m past it, both turns are spoken in
		// one notice.
		fix(LAT + 250 * M_LAT, LON, 4, 0);
		assertEquals("turn right onto thirteenth avenue , and then prepare to turn left", last(spoken()));
		// Halfway along 13th, heading east; the notice now is the left onto Oak, which becomes the
		// next direction.
		fix(LAT + 300 * M_LAT, LON + 50 * M_LON, 4, 90);
		assertEquals("turn left onto Oak street", last(spoken()));
		assertEquals(TurnType.LEFT, main.getRoute().getNextDirection().turnType());
		fix(LAT + 400 * M_LAT, LON + 100 * M_LON, 4, 0);
		assertEquals(TurnType.FINISH, main.getRoute().getNextDirection().turnType());

		// The server revises the route on its last street: the arrival is unchanged, so it is no revision.
		main.getUIHandler().sendMessage(Util.obtainMessage(MessageType.ROUTE,
				new JSONObject().put("route", route.put("is_revision", true)).put("seconds_saved", 0)));
		idle(0);
		assertEquals(TurnType.FINISH, main.getRoute().getNextDirection().turnType());
		assertFalse(spoken().contains("revising"));
	}

	@Test
	public void aRouteOfNoLengthIsARoutingError() {
		launchConnected();
		// A destination at LAT, LON gives a route of no length. The app answers with a Routing
		// Error dialog, drops the destination and stays cruising.
		main.routeToGeocode(new Geocode(new Coord(LAT, LON), "Here", "", "Here", null));
		waitUntil(() -> "Routing Error".equals(title(dialog())));
		assertTrue(State.cruisingMode());
		assertNull(main.getDestination());
	}

	@Test
	public void arrivingNearTheEndGoesBackToCruising() throws Exception {
		launchConnected();
		routeTo(DEST_LAT, DEST_LON, "Corner Cafe");
		// 40 m short of the destination on the approach from the west, heading east, is close
		// enough to arrive. The ARRIVED_AT_DESTINATION report travels over the socket, so the test
		// waits for it.
		fix(DEST_LAT, DEST_LON - 40 * M_LON, 4, 90);
		assertTrue(State.cruisingMode());
		waitUntil(() -> stubs.received("ARRIVED_AT_DESTINATION").size() == 1);
	}

	@Test
	public void theCruisingButtonAndNoCruiseEndTheTrip() throws Exception {
		launchConnected();
		routeTo(DEST_LAT, DEST_LON, "Corner Cafe");
		// The mute button shows only while routing; leaving for cruising hides it and sends one
		// CRUISEREQ.
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.mute).getVisibility());
		main.findViewById(R.id.cuisingButton).performClick();
		assertTrue(State.cruisingMode());
		assertNull(main.getDestination());
		assertEquals(android.view.View.GONE, main.findViewById(R.id.mute).getVisibility());
		waitUntil(() -> stubs.received("CRUISEREQ").size() == 1);

		routeTo(DEST_LAT, DEST_LON, "Corner Cafe");
		// Driving out of the coverage area: the server stops the trip.
		fix(43.0, LON, 20, 180);
		waitUntil(() -> State.cruisingMode() && stubs.received("CRUISEREQ").size() == 2);
		assertNull(main.getDestination());
	}

	@Test
	public void outsideTheCoverageAreaMapQuestGivesTheRoute() throws Exception {
		launchConnected();
		// Portland lies outside coverage, so ROUTEREQ gets NEED_OUTROUTE. The app then asks
		// MapQuest over HTTP via the proxy and forwards the answer as MAPQUESTROUTE; the straight
		// line from Eugene is about 170 km.
		routeTo(45.5898, -122.5951, "Portland Airport");
		assertTrue(stubs.mapquestQueries.get(0).contains("from=44.052069,-123.086754&to=45.589800,-122.595100"));
		assertEquals(1, stubs.received("MAPQUESTROUTE").size());
		assertEquals(170000, main.getRoute().getLength(), 10000);

		// Without the proxy setting, the MapQuest request cannot reach the local HTTP server:
		// routing fails and no second MAPQUESTROUTE is sent. The property is put back afterwards
		// so later tests reach it again.
		String proxy = System.clearProperty("http.proxyHost");
		try {
			main.routeToGeocode(new Geocode(new Coord(45.5, -122.6), "Portland", "", "Portland", null));
			waitUntil(() -> "Routing Error".equals(title(dialog())));
			assertEquals(1, stubs.received("MAPQUESTROUTE").size());
		} finally {
			System.setProperty("http.proxyHost", proxy);
		}
	}

	@Test
	public void aLostRouteServerShowsTheNoConnectionDialog() {
		launchConnected();
		// stop closes every listener and open connection. The app must first notice the lost
		// server before the routing attempt shows its error dialog.
		stubs.stop();
		waitUntil(() -> !State.isConnectedToRouteServer());
		main.routeToGeocode(new Geocode(new Coord(DEST_LAT, DEST_LON), "Corner", "", "Corner", null));
		idle(0);
		assertEquals("Route server error", title(dialog()));
	}
}
