/*
 * Checks the reports the app sends to the route server and the queue that holds messages while
 * offline. The reports are the chronic signal problem exchange with its notification contacts,
 * accelerometer jolts and cell signal changes. Map tile requests are also checked as the car
 * moves. An accelerometer and a GSM phone are added through the launch hook, and jolt and signal
 * push readings through Robolectric shadows, idling once so the app handles them. Some tests reach
 * into RoutingClient and RouteConnection by reflection to read a private counter or break the live
 * socket.
 */
package com.welbelio.greendriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Adapter;

import com.welbelio.greendriver.clients.RoutingClient;
import com.welbelio.greendriver.net.RouteConnection;
import com.welbelio.greendriver.stubs.StubServers;
import com.welbelio.greendriver.user.UserContactInfo;
import com.welbelio.greendriver.utilities.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Problem reports, sensor reports, the offline message cache and map tiles. */
public class ReportsTest extends AppTest {
	static final double DEST_LAT = ConnectionTest.DEST_LAT, DEST_LON = ConnectionTest.DEST_LON;
	/**
	 * One sensor instance, so events that jolt sends reach the listeners registered for it.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private void accelerometerAndPhone(Main m) {
		// Passed to launchConnected, which calls it with the Main being launched. It adds the
		// accelerometer and gives the phone a GSM type and a line number.
		shadowOf((SensorManager) m.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		TelephonyManager tm = (TelephonyManager) m.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setLine1Number("5415550000");
	}

	private void jolt(float x, float y, float z) {
		// The timestamp is fixed, so only the values differ between jolts.
		shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).setTimestamp(1).build());
		idle(0);
	}

	private void signal(int rssi) {
		// One GSM cell strength with the given RSSI. CellInfo.UNAVAILABLE stands for no signal.
		SignalStrength s = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(s);
		idle(0);
	}

	private static int tile(double lat, double lon) {
		// Tiles are 0.01 degree cells. Latitude and longitude are shifted to be non-negative,
		// floored to hundredths, and the latitude part is multiplied by 100000. For 44.5, -123.5:
		// 13450 × 100000 + 5650 = 1345005650, and even latitude 90 stays within int range.
		return (int) Math.floor((lat + 90) * 100) * 100000 + (int) Math.floor((lon + 180) * 100);
	}

	private static List<String> values(List<UserContactInfo> infos) {
		List<String> out = new ArrayList<String>();
		for (UserContactInfo i : infos) out.add(i.getValue());
		return out;
	}

	@Test
	public void aChronicProblemAsksWhereToNotifyTheUser() throws Exception {
		AccountManager accounts = AccountManager.get(app());
		// Two accounts hold the same address, one of them behind a prefix, and one holds no
		// address at all.
		shadowOf(accounts).addAccount(new Account("me@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("mail:me@example.com", "com.example.mail"));
		shadowOf(accounts).addAccount(new Account("not-an-address", "com.example.other"));
		// Marks the light at the corner as faulty, so routing through it brings up the problem
		// dialog.
		stubs.faultyLights.add(StubServers.transId(DEST_LAT, LON));
		launchConnected(this::accelerometerAndPhone);
		routeTo(DEST_LAT, DEST_LON, "Corner Cafe");
		waitUntil(() -> "Signal Problem".equals(title(dialog())));
		assertEquals(View.VISIBLE, main.warning.getVisibility());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);

		AlertDialog list = dialog();
		assertEquals("Notification Request", title(list));
		// The list keeps one entry per address however many accounts hold it, and drops
		// non-addresses. It shows the phone's line number in dashed form and ends with the add
		// entry.
		List<String> shown = values(main.userContactInfo);
		assertEquals("one entry per address", 1, Collections.frequency(shown, "me@example.com"));
		assertFalse(shown.contains("not-an-address"));
		assertTrue(shown.contains("541-555-0000"));
		assertEquals("Add other...", shown.get(shown.size() - 1));

		// Picking the last item opens an entry dialog.
		shadowOf(list).clickOnItem(shown.size() - 1);
		AlertDialog add = dialog();
		((EditText) shadowOf(add).getView()).setText("not valid");
		click(add, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Input Error", title(dialog()));
		assertEquals("not valid is not a valid email address/phone number please fix it or click cancel.",
				String.valueOf(shadowOf(dialog()).getMessage()));
		// Dismissing the error returns to the same entry dialog.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertSame(add, dialog());
		((EditText) shadowOf(add).getView()).setText("5415559999");
		// A valid number closes the entry and returns to the list. The number is added there in
		// dashed form, just before the add entry.
		click(add, DialogInterface.BUTTON_POSITIVE);
		assertSame(list, dialog());
		shown = values(main.userContactInfo);
		assertEquals("541-555-9999", shown.get(shown.size() - 2));

		Adapter rows = shadowOf(list).getAdapter();
		// Only the address row is ticked here, yet the response also carries the number added
		// above.
		rows.getView(shown.indexOf("me@example.com"), null, null).findViewById(R.id.checkbox).performClick();
		click(list, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Confirmation", title(dialog()));
		waitUntil(() -> stubs.received("ALERT_CHRONIC_PROBLEM_RESPONSE").size() == 1);
		JSONObject response = stubs.received("ALERT_CHRONIC_PROBLEM_RESPONSE").get(0).getJSONObject("body");
		assertEquals("me@example.com", response.getString("email_addresses"));
		assertEquals("541-555-9999", response.getString("phone_numbers"));
		// The response names the problem id the app stored.
		assertEquals(Preferences.getInteger(main, "last_chronic_problem_id"), response.getInt("chronic_problem_id"));

		// With a request made, tapping the warning shows where the user will be notified.
		main.warning.performClick();
		assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).contains("We will notify you when this problem is resolved at:\n\nme@example.com"));
		// Leaving the city and coming back: the server says the user is in the city again.
		fix(43.0, LON, 20, 180);
		fix(LAT, LON, 20, 0);
		waitUntil(() -> main.warning.getVisibility() == View.GONE);

		// Addresses alone, then the request is cancelled.
		RoutingClient rc = main.getRoutingClient();
		// With no numbers given, the cancel message carries an empty phone string.
		rc.sendChronicProblemResponse(new ArrayList<String>(List.of("me@example.com")), new ArrayList<String>());
		rc.sendCancelNotification(false);
		waitUntil(() -> stubs.received("CANCEL_CHRONIC_PROBLEM_NOTIFICATION").size() == 1);
		JSONObject cancel = stubs.received("CANCEL_CHRONIC_PROBLEM_NOTIFICATION").get(0).getJSONObject("body");
		assertEquals("me@example.com", cancel.getString("email_addresses"));
		assertEquals("", cancel.getString("phone_numbers"));
	}

	@Test
	public void joltsAndSignalChangesAreReported() throws Exception {
		launchConnected(this::accelerometerAndPhone);
		// Only the third reading is reported. Its z_delta of 3.5 is 9.0 minus 5.5, the change from
		// the previous reading, while the step from 9.8 to 9.0 is not reported.
		jolt(0.1f, 0.2f, 9.8f);
		jolt(0.1f, 0.2f, 9.0f);
		jolt(0.3f, -0.4f, 5.5f);
		waitUntil(() -> stubs.received("ACCEL").size() == 1);
		JSONObject accel = stubs.received("ACCEL").get(0).getJSONObject("body");
		assertEquals(3.5, accel.getDouble("z_delta"), 1e-6);
		assertEquals(-0.4, accel.getDouble("y_acceleration"), 1e-6);

		// Three readings spread over two 5 s windows yield two reports, and half a second more
		// adds none.
		idle(5000);
		signal(-75);
		signal(-105);
		idle(5000);
		signal(-105);
		waitUntil(() -> stubs.received("CELLSTRENGTH").size() == 2);
		idle(500);
		assertEquals("at most one report in 5 s", 2, stubs.received("CELLSTRENGTH").size());
		for (JSONObject m : stubs.received("CELLSTRENGTH")) {
			JSONObject body = m.getJSONObject("body");
			// Each report's bar count must match barsFromDBM of the strength it reports.
			assertEquals(CellStrengthHandler.barsFromDBM(body.getInt("gsm_signal_strength"), false), body.getInt("cell_strength"));
			assertEquals("GSM", body.getString("phone_type"));
		}
		idle(5000);
		// After another 5 s, a lost signal is reported as strength 99 with no bars.
		signal(CellInfo.UNAVAILABLE);
		waitUntil(() -> stubs.received("CELLSTRENGTH").size() == 3);
		JSONObject lost = stubs.received("CELLSTRENGTH").get(2).getJSONObject("body");
		assertEquals(99, lost.getInt("gsm_signal_strength"));
		assertEquals("no signal is no bars", 0, lost.getInt("cell_strength"));
	}

	@Test
	public void reportsMadeOfflineAreKeptAcrossARestartAndResent() throws Exception {
		launchConnected(this::accelerometerAndPhone);
		stubs.dropConnections();
		waitUntil(() -> !State.isConnectedToRouteServer());
		// While offline, the first reading gives no report and the next three are queued, newest
		// first.
		jolt(0, 0, 9.8f);
		jolt(0, 0, 5.0f);
		jolt(0, 0, 1.0f);
		jolt(0, 0, 8.0f);
		List<String> queued = main.getRoutingClient().getUnsentMessages();
		assertEquals(3, queued.size());
		assertTrue("newest first", queued.get(0).contains("\"z_acceleration\":8"));
		assertTrue(stubs.received("ACCEL").isEmpty());

		// Quitting saves the queue's size in Main's preferences. The relaunch resends the messages
		// oldest first and empties the queue.
		quietly(() -> Main.quitFromChild());
		SharedPreferences saved = app().getSharedPreferences("Main", Context.MODE_PRIVATE);
		assertEquals(3, saved.getInt(RoutingClient.NUM_OF_MESSAGES, 0));
		relaunch();
		waitUntil(() -> stubs.received("ACCEL").size() == 3);
		assertEquals("oldest first", 5.0, stubs.received("ACCEL").get(0).getJSONObject("body").getDouble("z_acceleration"), 1e-6);
		assertEquals(8.0, stubs.received("ACCEL").get(2).getJSONObject("body").getDouble("z_acceleration"), 1e-6);
		assertTrue(main.getRoutingClient().getUnsentMessages().isEmpty());
	}

	@Test
	public void theOfflineQueueKeepsTheNewestThousand() throws Exception {
		launchConnected();
		stubs.dropConnections();
		waitUntil(() -> !State.isConnectedToRouteServer());
		RoutingClient rc = main.getRoutingClient();
		// One more message than the limit, so the oldest, n 0, is dropped. Index 0 is the newest,
		// n 1000, and index 999 is n 1. The closing brace keeps n 1 from matching 10, 100 or 1000.
		for (int i = 0; i <= RoutingClient.MAX_UNSENT_MESSAGES; i++) {
			rc.sendJSONMessage("ACCEL", new JSONObject().put("n", i), true);
		}
		assertEquals(RoutingClient.MAX_UNSENT_MESSAGES, rc.getUnsentMessages().size());
		assertTrue(rc.getUnsentMessages().get(0).contains("\"n\":1000"));
		assertTrue(rc.getUnsentMessages().get(999).contains("\"n\":1}"));
	}

	@Test
	public void queuedReportsThatFailToSendWaitForTheNextConnection() throws Exception {
		launchConnected();
		RoutingClient rc = main.getRoutingClient();
		// The server time replies are the last ones in flight; once they are in, the listener
		// thread won't resend beside this one.
		Field samples = RoutingClient.class.getDeclaredField("timeOffsetSampleCount");
		samples.setAccessible(true);
		waitUntil(() -> {
			try {
				// The private counter is read as a double, and the wait ends when it reaches the
				// desired sample count.
				return samples.getDouble(rc) == RoutingClient.TIME_OFFSET_DESIRED_SAMPLE_COUNT;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// The connection breaks under the client: nothing more can be written on it.
		Field client = RoutingClient.class.getDeclaredField("connection"), socket = RouteConnection.class.getDeclaredField("connection");
		client.setAccessible(true);
		socket.setAccessible(true);
		((Socket) socket.get(client.get(rc))).shutdownOutput();
		// Each message goes in at the front, as the queue keeps newest first, so n 3 leads.
		for (int n = 1; n <= 3; n++) {
			rc.getUnsentMessages().add(0, new JSONObject().put("type", "ACCEL").put("body", new JSONObject().put("n", n)).toString());
		}
		// Writes fail on the shut socket, so all three stay queued.
		rc.resendMessages();
		assertEquals(3, rc.getUnsentMessages().size());
		// After the client reconnects about a second later, the queue is sent oldest first.
		idle(1000);
		waitUntil(() -> stubs.received("ACCEL").size() == 3);
		assertEquals("oldest first", 1, stubs.received("ACCEL").get(0).getJSONObject("body").getInt("n"));
	}

	@Test
	public void theMapAsksForTheTileUnderTheCarAndFollowsIt() throws Exception {
		launchConnected();
		surface();
		// Surfacing the map asks for the tile under the start.
		waitUntil(() -> stubs.tileRequests.contains("0 " + tile(LAT, LON)));
		// 0.02 degrees north is two tile rows up, so a new tile is asked for.
		fix(LAT + 0.02, LON, 10, 0);
		waitUntil(() -> stubs.tileRequests.contains("0 " + tile(LAT + 0.02, LON)));
		// The real sleep gives the tile connection time before the request count is taken.
		Thread.sleep(200);
		int asked = stubs.tileRequests.size();
		// Back over the first tile, no request is added because that tile was kept.
		fix(LAT, LON, 10, 180);
		idle(100);
		assertEquals("the first tile came back and was kept", asked, stubs.tileRequests.size());

		// A lost tile connection comes back two seconds later.
		stubs.dropConnections();
		waitUntil(() -> !State.isConnectedToTileServer());
		idle(2000);
		waitUntil(() -> State.isConnectedToTileServer());

		// Tracking off: the map no longer follows the car, and that is remembered.
		ImageView track = (ImageView) main.findViewById(R.id.track);
		// Turning tracking off stores false and tints the button.
		track.performClick();
		assertFalse(Preferences.getBoolean(main, "user_tracking", true));
		assertEquals(new PorterDuffColorFilter(Color.argb(255, 0, 100, 100), PorterDuff.Mode.SRC_ATOP), track.getColorFilter());
		idle(100);
		// 0.04 degrees north is a tile never asked for, and with tracking off it stays unasked.
		fix(LAT + 0.04, LON, 10, 0);
		idle(100);
		Thread.sleep(200);
		assertFalse(stubs.tileRequests.contains("0 " + tile(LAT + 0.04, LON)));
		// Quitting closes the tile connection.
		quietly(() -> Main.quitFromChild());
		waitUntil(() -> !State.isConnectedToTileServer());
		// The relaunch reads the stored setting back, tint included.
		relaunch();
		assertFalse(Preferences.getBoolean(main, "user_tracking", true));
		assertEquals(new PorterDuffColorFilter(Color.argb(255, 0, 100, 100), PorterDuff.Mode.SRC_ATOP),
				((ImageView) main.findViewById(R.id.track)).getColorFilter());
	}
}
