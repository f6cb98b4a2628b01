package com.welbelio.greendriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.welbelio.greendriver.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The start: Robolectric hosts the app. Launches Main as the launcher would, with the server
 * stand-ins running on this machine, accepts the EULA as a user would, lets the device report
 * where it is parked (the centre of Eugene) once a second while the main looper runs, then writes
 * target/start-screen.png and what the stand-ins received, target/start-received.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {
	private static final int SECONDS = 8;

	@Test
	public void start() throws Exception {
		StubServers stubs = StubServers.start();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		run(1000);

		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < SECONDS; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(StubServers.EUGENE_LAT);
			fix.setLongitude(StubServers.EUGENE_LON);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(fix);
			run(1000);
		}

		// A startup message may be showing; the screenshot is of Main's own window.
		File out = new File(System.getProperty("start.out", "target"));
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream png = new FileOutputStream(new File(out, "start-screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		try (OutputStream json = new FileOutputStream(new File(out, "start-received.json"))) {
			json.write(stubs.received.toString().getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("Wrote " + new File(out, "start-screen.png") + " and " + new File(out, "start-received.json"));
		stubs.stop();
	}

	/** Runs the main looper for a second of app time while the network threads work. */
	private static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
