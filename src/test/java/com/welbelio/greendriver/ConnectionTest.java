/*
 * Drives the app under Robolectric against stub route servers. It checks how location fixes reach
 * the speedometer, the route position and GPS messages, and what the server is asked on
 * connecting. It also covers how dropped or failed connections come back, and how signal
 * predictions become a countdown and green speed bands. Each test launches through AppTest
 * helpers, then feeds fixes or changes the stubs' settings and waits on the messages the stubs
 * record by type. Config.USE_FAKE_LAT_LON is a static switch, so the replay test restores it in a
 * finally block.
 */
package com.welbelio.greendriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

import com.welbelio.greendriver.clients.RoutingClient;
import com.welbelio.greendriver.geo.TrafficLightTransition;
import com.welbelio.greendriver.net.GeocodeConnection;
import com.welbelio.greendriver.net.RouteConnection;
import com.welbelio.greendriver.stubs.StubServers;
import com.welbelio.greendriver.utilities.Preferences;
import com.welbelio.greendriver.utilities.Util;
import com.welbelio.greendriver.views.Speedometer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

/** Location fixes, the route server connection and traffic light predictions. */
public class ConnectionTest extends AppTest {
	// 200 m north of the start, then east: the corner has a light.
	static final double DEST_LAT = LAT + 0.0018, DEST_LON = LON + 0.003;

	/**
	 * The speedometer's texts end with the speed reading, so the last one is taken as what the
	 * driver sees.
	 */
	private String shownSpeed() {
		List<String> t = texts(main.findViewById(R.id.speedometer));
		return t.get(t.size() - 1);
	}

	@Test
	public void fixesMoveTheNeedleTheRoutePositionAndReachTheServer() throws Exception {
		launchConnected();
		routeTo(DEST_LAT, DEST_LON, "Corner");
		// 0.0009 degrees of latitude is about 100 m, so this fix lies roughly half way up the
		// first, northward leg to the corner.
		fix(LAT + 0.0009, LON, 10, 0);
		assertEquals("10 m/s is 22.4 mph, shown rounded up", "23", shownSpeed());
		assertEquals(100, main.getRoute().getPos(), 1);
		// Earlier GPS messages may already be recorded, so the wait is for the newest one to carry
		// this fix's speed of 10.
		waitUntil(() -> stubs.received("GPS").size() > 0
				&& stubs.received("GPS").get(stubs.received("GPS").size() - 1).optJSONObject("body").optDouble("speed") == 10);
		JSONObject gps = stubs.received("GPS").get(stubs.received("GPS").size() - 1).getJSONObject("body");
		assertEquals(LAT + 0.0009, gps.getJSONArray("coordinate").getDouble(0), 1e-9);
		idle(3000);
		assertEquals("no fix for 3 s", "0", shownSpeed());
	}

	@Test
	public void connectingAsksForTheStartupMessageAndTheServerTime() throws Exception {
		launchConnected();
		// The first message after connecting carries the device position.
		assertEquals(LAT, stubs.received("MESSAGEREQ").get(0).getJSONObject("body").getDouble("lat"), 1e-9);
		// Time requests stop at the desired count: half a second more idle time adds none.
		waitUntil(() -> stubs.received("STIMEREQ").size() == RoutingClient.TIME_OFFSET_DESIRED_SAMPLE_COUNT);
		idle(500);
		assertEquals(RoutingClient.TIME_OFFSET_DESIRED_SAMPLE_COUNT, stubs.received("STIMEREQ").size());
		assertEquals("Welcome", title(dialog()));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());
		assertFalse(main.isFinishing());

		// With action 1 the startup message puts Main in signals-only mode, with search disabled.
		stubs.startupMessageNumber = 2;
		stubs.startupAction = 1;
		relaunch();
		waitUntil(() -> "Welcome".equals(title(dialog())) && dialog().isShowing());
		assertTrue(main.isSignalsOnly());
		assertFalse(main.findViewById(R.id.search).isEnabled());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(main.isFinishing());

		stubs.startupMessageNumber = 3;
		stubs.startupAction = 0;
		relaunch();
		waitUntil(() -> "Welcome".equals(title(dialog())) && dialog().isShowing());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue("action 0 quits", main.isFinishing());
	}

	@Test
	public void configReportsParkingOnceAndTheDeviceIdIsKept() throws Exception {
		// A parking location saved by an earlier run. On connecting, the app reports it together
		// with the new position.
		Preferences.saveString(app(), "last_loc", "44.04,-123.1");
		Preferences.saveString(app(), "last_loc_timestamp", "2026-12-17T08-00-00");
		launchConnected();
		waitUntil(() -> stubs.received("PARKING").size() == 1);
		JSONObject parking = stubs.received("PARKING").get(0).getJSONObject("body");
		assertEquals(44.04, parking.getDouble("last_lat"), 1e-9);
		assertEquals(LAT, parking.getDouble("new_lat"), 1e-9);
		assertEquals("stub-device-1", Preferences.getString(main, "custom_device_id"));

		// A dropped connection comes back after a second; parking is not reported again.
		stubs.dropConnections();
		// After the drop the client reconnects by itself about a second later, which sends a
		// second MESSAGEREQ.
		waitUntil(() -> !State.isConnectedToRouteServer());
		idle(1000);
		waitUntil(() -> stubs.received("MESSAGEREQ").size() == 2 && State.isConnectedToRouteServer());
		idle(500);
		assertEquals(1, stubs.received("PARKING").size());

		relaunch();
		// The relaunch makes the third MESSAGEREQ, at index 2, which must carry the device id kept
		// from the server's reply.
		JSONObject req = stubs.received("MESSAGEREQ").get(2).getJSONObject("body");
		assertEquals("stub-device-1", req.getString("custom_device_id"));
	}

	@Test
	public void aFailedConnectionIsRetriedEverySecond() throws Exception {
		// The servers are down before launch, so the first connection attempt fails.
		stubs.stop();
		launchAccepted();
		fix(LAT, LON, 0, 0);
		idle(1000);
		// Restarted stubs start with empty records, and the retry lands only after the next second
		// of idle time.
		stubs = StubServers.start();
		assertTrue(stubs.received.isEmpty());
		idle(1000);
		waitUntil(() -> stubs.received("MESSAGEREQ").size() == 1);
	}

	@Test
	public void aServerLineThatIsNotJsonIsAFailedRead() throws Exception {
		// Port 0 takes any free port. The thread writes one non-JSON line to each of two
		// connections, and ends when the socket closes at the end of the try.
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					for (int i = 0; i < 2; i++) {
						server.accept().getOutputStream().write("<html>\n".getBytes());
					}
				} catch (IOException e) {
					// closed when the test ends
				}
			}).start();
			// Each connection class must turn the unparsable line into an IOException instead of
			// returning.
			assertThrows(IOException.class, new RouteConnection("localhost", server.getLocalPort())::receiveJSON);
			assertThrows(IOException.class, new GeocodeConnection("localhost", server.getLocalPort())::receiveJSON);
		}
	}

	@Test
	public void replayFeedsTheRecordedDriveOncePerSecond() throws Exception {
		// The flag is static, so it is cleared in finally to keep later tests on real fixes.
		Config.USE_FAKE_LAT_LON = true;
		try {
			launchAccepted();
			fix(LAT, LON, 0, 0);
			// Two seconds of idle time at one replayed position per second gives at least three
			// GPS messages.
			idle(2000);
			waitUntil(() -> stubs.received("GPS").size() >= 3);
			assertTrue(stubs.received("MESSAGEREQ").get(0).getJSONObject("body").getBoolean("is_replay"));
			for (JSONObject gps : stubs.received("GPS")) {
				assertEquals("the device's own fix is not used", 44.044, gps.getJSONObject("body").getJSONArray("coordinate").getDouble(0), 0.001);
			}
			assertEquals(2.16, stubs.received("GPS").get(0).getJSONObject("body").getDouble("speed"), 0.01);
		} finally {
			Config.USE_FAKE_LAT_LON = false;
		}
	}

	/**
	 * A transition without a prediction does not count yet, so both must be present.
	 */
	private TrafficLightTransition awaitPrediction() {
		waitUntil(() -> main.getNextTransitionForUser() != null && main.getNextTransitionForUser().prediction != null);
		return main.getNextTransitionForUser();
	}

	@Test
	public void redLightCountdownAndTheSpeedsThatMeetTheGreen() throws Exception {
		stubs.setSignalPhase(40);
		launchConnected();
		surface();
		routeTo(DEST_LAT, DEST_LON, "Corner");
		TrafficLightTransition t = awaitPrediction();
		assertFalse(t.isGreen);
		assertEquals("20 s after the phase was set", 20, t.prediction.predictedFlipTime, 2);
		assertEquals("the server's clock is put on the app's", Util.currentTimeSeconds(), t.prediction.baseTime, 1);
		// 200 m away, green from 21.8 s on: at 20.5 mph or less the car meets it.
		List<Pair<Double, Double>> bands = ((Speedometer) main.findViewById(R.id.speedometer)).getGreenIntervals(0.8);
		// Worked: 21.8 s × 0.44704 = 9.75, and 200.15 m / 9.75 = 20.5 mph. That is the highest
		// speed that arrives once the light is green.
		assertEquals(1, bands.size());
		assertEquals(5, bands.get(0).first, 1e-9);
		assertEquals(200.15 / (21.8 * 0.44704), bands.get(0).second, 1);

		// 0.00009 degrees is about 10 m on, at speed 0. This brings up the overlay with a single
		// countdown near 20 s.
		fix(LAT + 0.00009, LON, 0, 0);
		View overlay = main.findViewById(R.id.lightOverlay);
		waitUntil(() -> texts(overlay).size() == 1);
		assertEquals(20, Integer.parseInt(texts(overlay).get(0)), 2);
		// 25 s of idle time runs past the predicted flip, after which the overlay shows a question
		// mark.
		idle(25000);
		assertEquals("?", texts(overlay).get(0));
	}

	@Test
	public void greenProbabilityPointsGiveEveryBandThatMeetsAGreen() throws Exception {
		// Phase 0 means the light is green now, and the stub sends its prediction as probability
		// points.
		stubs.setSignalPhase(0);
		stubs.predictionsAsPoints = true;
		launchConnected();
		routeTo(DEST_LAT, DEST_LON, "Corner");
		TrafficLightTransition t = awaitPrediction();
		assertTrue(t.isGreen);
		assertEquals("probability .7 is crossed 28.8 s on", 28.8, t.prediction.predictedFlipTime, 1);
		List<Pair<Double, Double>> bands = ((Speedometer) main.findViewById(R.id.speedometer)).getGreenIntervals(0.8);
		// Two bands: 200.15 / (61.8 × 0.44704) = 7.2 mph caps the slow band, and 200.15 / (28.2 ×
		// 0.44704) = 15.9 mph starts the fast one.
		assertEquals(2, bands.size());
		assertEquals(200.15 / (61.8 * 0.44704), bands.get(0).second, 1);
		assertEquals(200.15 / (28.2 * 0.44704), bands.get(1).first, 1);
		assertEquals(24 + 5, bands.get(1).second, 1e-9);
	}
}
