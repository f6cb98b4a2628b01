package com.welbelio.greendriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.stubs.StubServers;
import com.welbelio.greendriver.utilities.Preferences;
import com.welbelio.greendriver.views.PerspectiveMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs Main as a user would, against the server stand-ins, with real graphics (the map's char map
 * needs them; every test class uses the same mode, so the native libraries load once). System.exit, which Main.tearDown ends
 * in, throws Exit here instead of ending the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	public static final double LAT = StubServers.EUGENE_LAT, LON = StubServers.EUGENE_LON;

	static class Exit extends SecurityException {
	}

	static {
		// The platform's own default handler, which CustomExceptionHandler passes exceptions on to.
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		}
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager() {
				@Override public void checkPermission(Permission perm) { }
				@Override public void checkPermission(Permission perm, Object context) { }
				@Override public void checkExit(int status) {
					for (StackTraceElement e : new Throwable().getStackTrace()) {
						if (e.getClassName().equals(Main.class.getName())) {
							throw new Exit();
						}
					}
				}
			});
		}
	}

	protected StubServers stubs;
	/** Set once Main.tearDown has run to its end. */
	protected boolean exited;
	protected ActivityController<Main> controller;
	protected Main main;

	@Before
	public void startStubs() throws Exception {
		resetState();
		stubs = StubServers.start();
	}

	/** State is global to the process; each start begins as the app's first does. */
	private static void resetState() {
		State.setState(State.ROUTER_CONNECTED, false);
		State.setState(State.SIGNAL_CONNECTED, false);
		State.setState(State.TILE_CONNECTED, false);
		State.setState(State.CRUISING, true);
		State.setState(State.GEOCODE_CONNECTED, false);
		Config.DEVICE_ID = "";
	}

	@After
	public void stopAll() {
		if (main != null && !exited) {
			quietly(() -> Main.quitFromChild());
		}
		stubs.stop();
	}

	/** Runs code that ends in System.exit; true if it got there. */
	protected boolean quietly(Runnable r) {
		try {
			r.run();
			return false;
		} catch (Exit e) {
			exited = true;
			return true;
		}
	}

	protected Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Starts Main as the launcher would; the EULA shows half a second later. */
	protected Main launch() {
		return launch(m -> { });
	}

	/** Starts Main, letting a run set up the device (sensors, phone) before Main uses it. */
	protected Main launch(Consumer<Main> device) {
		controller = Robolectric.buildActivity(Main.class).create();
		main = controller.get();
		device.accept(main);
		controller.start().postCreate(null).resume().visible();
		idle(600);
		return main;
	}

	/** Starts Main for a user who has accepted the EULA before. */
	protected Main launchAccepted() {
		Preferences.saveBoolean(app(), "accepted_eula", true);
		return launch();
	}

	/** Starts Main, gives it a fix and waits for the route server's config. */
	protected Main launchConnected() {
		return launchConnected(m -> { });
	}

	protected Main launchConnected(Consumer<Main> device) {
		int before = stubs.received("MESSAGEREQ").size();
		Preferences.saveBoolean(app(), "accepted_eula", true);
		launch(device);
		fix(LAT, LON, 0, 0);
		waitUntil(() -> stubs.received("MESSAGEREQ").size() > before && State.isConnectedToRouteServer());
		idle(100);
		return main;
	}

	/** Quits the running Main and starts the app again, as the user would. */
	protected Main relaunch() {
		if (!exited) {
			quietly(() -> Main.quitFromChild());
		}
		// The old process is gone, and with it whatever it had still to do.
		main.getUIHandler().removeCallbacksAndMessages(null);
		exited = false;
		resetState();
		return launchConnected();
	}

	/** The map's GL surface is created and sized, as the GL thread would do it. */
	protected void surface() {
		PerspectiveMapView map = main.getMapView();
		map.queueEvent(() -> {
			map.onSurfaceCreated(null, null);
			map.onSurfaceChanged(null, 480, 800);
		});
	}

	/** The texts a view draws, in order. */
	protected static List<String> texts(View v) {
		final List<String> out = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return out;
	}

	/** A fix from the device's GPS, as the LocationManager delivers it. */
	protected void fix(double lat, double lon, float speed, float bearing) {
		idle(1000);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setBearing(bearing);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle(0);
	}

	/** Runs the main looper for the given (simulated) time. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the network threads work, running the main looper, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Routes to a place as a picked destination would, and waits for the route. */
	protected Geocode routeTo(double lat, double lon, String name) {
		Geocode g = new Geocode(new Coord(lat, lon), name, "Eugene OR", name + " Eugene OR", "seg-1");
		main.routeToGeocode(g);
		waitUntil(() -> main.getRoute() != null && !State.cruisingMode());
		return g;
	}

	/** Types into the destination field and presses Enter. */
	protected static void type(Activity a, String text) {
		EditText entry = (EditText) a.findViewById(R.id.destEntry);
		entry.setText(text);
		entry.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle(0);
	}

	/** Main comes back to the front after a child screen. */
	protected void backToMain() {
		controller.pause().stop().restart().resume();
		idle(0);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String title(AlertDialog d) {
		return String.valueOf(shadowOf(d).getTitle());
	}

	protected static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle(0);
	}
}
