/*
 * Checks Main's options menu, the settings and developer settings screens, the handler for
 * uncaught exceptions and the settings the route server sends. Screens are opened from the intents
 * Main starts, taken with next, and each activity is built and driven through Robolectric; saved
 * values are read back through Preferences. Tests that change process-wide state (the default
 * exception handler, static Config values) restore it in finally, so later tests are unaffected.
 */
package com.welbelio.greendriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.Menu;

import com.welbelio.greendriver.destinations.DestinationActivity;
import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.routing.Route;
import com.welbelio.greendriver.routing.TurnDirection;
import com.welbelio.greendriver.routing.croute.CRouteTest;
import com.welbelio.greendriver.utilities.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The options menu, the two settings screens, crash logging and the server's config. */
public class SettingsTest extends AppTest {

	/**
	 * Takes the next intent Main started off the shadow's queue, or null when none is waiting.
	 */
	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	private boolean searchItemEnabled() {
		// A fresh menu goes through create and then prepare, as Android does before showing it, so
		// the item's enabled state reflects the current connection.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.searchItem).isEnabled();
	}

	@Test
	public void exitSavesTheTripAndLocationBeforeQuitting() {
		launchConnected();
		Geocode g = routeTo(44.0488, -123.0927, "Hult Center");
		assertTrue(shadowOf(main).clickMenuItem(R.id.exitItem));
		assertTrue(main.isFinishing());
		// now is taken before stopping, so the logged-out time saved during stop must fall within
		// a second of it.
		long now = System.currentTimeMillis();
		assertTrue(quietly(() -> controller.pause().stop()));
		assertEquals(g.toString(), Preferences.getString(app(), "last_geocode"));
		assertEquals(now, Preferences.getLong(app(), "last_logged_out_time", 0), 1000);
		assertEquals(LAT + "," + LON, Preferences.getString(app(), "last_loc"));
	}

	@Test
	public void searchOpensDestinationsOnlyOnceConnectedAndNotForSignalsOnly() {
		// With the EULA accepted but no fix yet there is no route server connection. Search is
		// swallowed: the request is accepted, but nothing is started and the menu item is
		// disabled.
		launchAccepted();
		main.findViewById(R.id.search).performClick();
		assertTrue(main.onSearchRequested());
		assertNull("nothing opens before the route server is reached", next());
		assertFalse(searchItemEnabled());

		fix(LAT, LON, 0, 0);
		waitUntil(() -> State.isConnectedToRouteServer());
		assertTrue(searchItemEnabled());
		// Each of the three ways in opens DestinationActivity once connected: the search button,
		// the search key and the menu item.
		main.findViewById(R.id.search).performClick();
		assertEquals(DestinationActivity.class.getName(), next().getComponent().getClassName());
		backToMain();
		assertTrue(main.onSearchRequested());
		assertEquals(DestinationActivity.class.getName(), next().getComponent().getClassName());
		backToMain();
		shadowOf(main).clickMenuItem(R.id.searchItem);
		assertEquals(DestinationActivity.class.getName(), next().getComponent().getClassName());
		backToMain();

		// Signals-only mode disables search again, and neither entry starts anything.
		main.signalsOnly();
		idle(0);
		assertFalse(searchItemEnabled());
		main.onSearchRequested();
		main.findViewById(R.id.search).performClick();
		assertNull(next());
	}

	@Test
	public void settingsScreenSharesSpokenDirectionsAndClosesWithOk() {
		launchAccepted();
		shadowOf(main).clickMenuItem(R.id.settingsItem);
		Intent settings = next();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		CheckBoxPreference speak = (CheckBoxPreference) s.findPreference(s.getString(R.string.PREF_SPEAK_TURN_DIRECTIONS));
		assertTrue(speak.isChecked());
		main.findViewById(R.id.mute).performClick();
		// A new SettingsActivity is built after each change, so the checkbox shows the preference
		// as saved at that moment.
		s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		speak = (CheckBoxPreference) s.findPreference(s.getString(R.string.PREF_SPEAK_TURN_DIRECTIONS));
		assertFalse("the checkbox shows what the mute button wrote", speak.isChecked());
		// Checking the box and then pressing mute toggles from true to false, which shows the
		// button reads the saved value at click time rather than one it cached.
		speak.setChecked(true);
		main.findViewById(R.id.mute).performClick();
		assertFalse("the mute button read the checkbox's value", Preferences.getBoolean(main, "spoken_dirs", true));

		s.findViewById(R.id.prefDoneButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
		SettingsActivity back = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		back.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
		assertTrue(back.isFinishing());
		ActivityController<SettingsActivity> home = Robolectric.buildActivity(SettingsActivity.class, settings).setup();
		// Home is the third way out: Done and Back both finish with RESULT_OK, while leaving by
		// Home quits the app.
		assertTrue("leaving by Home quits the app", quietly(() -> home.userLeaving()));
	}

	@Test
	public void developerSettingsReconnectToTheHostAndPortEntered() throws Exception {
		launchConnected();
		main.findViewById(R.id.search).performClick();
		Intent search = next();
		DestinationActivity d = Robolectric.buildActivity(DestinationActivity.class, search).setup().get();
		// Typing this word into the destination search finishes DestinationActivity; passing its
		// result back to Main makes Main start DevSettingsActivity.
		type(d, "imagreendriverdev");
		assertTrue(d.isFinishing());
		shadowOf(main).receiveResult(search, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		idle(0);
		Intent devIntent = next();
		assertEquals(DevSettingsActivity.class.getName(), devIntent.getComponent().getClassName());
		DevSettingsActivity dev = Robolectric.buildActivity(DevSettingsActivity.class, devIntent).setup().get();

		((CheckBoxPreference) dev.findPreference(dev.getString(R.string.DEVPREF_LOG_EXCEPTIONS))).setChecked(true);
		assertTrue(Preferences.getBoolean(main, main.getString(R.string.DEVPREF_LOG_EXCEPTIONS), false));
		// Listens on port 9111 for up to 5 s. accept throws if the reconnect made with the new
		// host and port does not arrive in time, which fails the test.
		try (ServerSocket other = new ServerSocket(9111)) {
			other.setSoTimeout(5000);
			((EditTextPreference) dev.findPreference(dev.getString(R.string.DEVPREF_HOST))).setText("gd-server.example");
			((EditTextPreference) dev.findPreference(dev.getString(R.string.DEVPREF_PORT))).setText("9111");
			dev.findViewById(R.id.rrReconnectButton).performClick();
			other.accept().close();
		}
		dev.findViewById(R.id.prefDoneButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dev).getResultCode());
		assertTrue(dev.isFinishing());
	}

	private static File[] gdlogs() {
		// listFiles returns null when the directory can't be listed, so that case counts as no
		// logs.
		File[] logs = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("GDLOG"));
		return logs == null ? new File[0] : logs;
	}

	@Test
	public void uncaughtExceptionsAreLoggedOnlyWhenAskedAndPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// This collector stands in as the previous default handler. The app's handler, installed
		// at launch, must pass each exception on to it whether or not it logs.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		try {
			launchAccepted();
			Thread crash = new Thread(() -> { throw new IllegalStateException("quiet"); });
			crash.start();
			// join returns only after the dying thread has run its uncaught-exception handler, so
			// the checks below see its effects.
			crash.join();
			assertEquals(0, gdlogs().length);
			assertEquals(1, passedOn.size());

			// With the developer preference on, the next crash writes one GDLOG file holding the
			// exception, and it is still passed on.
			Preferences.saveBoolean(main, main.getString(R.string.DEVPREF_LOG_EXCEPTIONS), true);
			crash = new Thread(() -> { throw new IllegalStateException("logged"); });
			crash.start();
			crash.join();
			assertEquals(1, gdlogs().length);
			assertTrue(new String(Files.readAllBytes(gdlogs()[0].toPath())).contains("IllegalStateException: logged"));
			assertEquals(2, passedOn.size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void serverPrefsChangeTheTurnNoticeDistances() throws Exception {
		double saved = Config.TURN_IMMED_LOW_DIST;
		// The route server sends these values as PREFS after MESSAGEREQ. The unknown key must be
		// ignored, while TURN_IMMED_LOW_DIST overwrites the static Config field, which is restored
		// afterwards.
		stubs.prefs.put("TURN_IMMED_LOW_DIST", 80).put("NOT_A_SETTING", 1);
		try {
			launchConnected();
			assertEquals(80, Config.TURN_IMMED_LOW_DIST, 0);
			JSONObject json = CRouteTest.lRoute();
			Route r = new Route(main, json, null, false);
			// The turn onto the 25 mph cross street is announced 80 m before it.
			TurnDirection turn = new TurnDirection(json.getJSONArray("streets"), 1, r);
			// Street 1 of lRoute starts at the corner, LEG1, so the notice is due at 1000.76 - 80
			// = 920.76 m.
			assertEquals(CRouteTest.LEG1 - 80, turn.getPositionToSpeakTurn(false), 1e-6);
			r.release();
		} finally {
			Config.TURN_IMMED_LOW_DIST = saved;
		}
	}
}
