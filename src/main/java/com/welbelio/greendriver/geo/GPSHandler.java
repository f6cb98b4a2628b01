package com.welbelio.greendriver.geo;

import android.location.LocationListener;
import android.os.Bundle;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.routing.croute.Location;
import com.welbelio.greendriver.utilities.FakeLatLonSimulator;
import com.welbelio.greendriver.utilities.Util;

/**
 * Keeps the latest fix from either provider. Once sendGPSUpdates has been called (after the EULA
 * is accepted), each fix goes to Main's UIHandler and to the route server, and the first one
 * connects the route and tile clients, since the route server's startup request needs a location.
 */
public class GPSHandler implements LocationListener {
	private static final String FAKE_PROVIDER = "fake";

	private Main context;
	private android.location.Location current;
	private boolean sendingUpdates;
	private boolean connected;
	private FakeLatLonSimulator simulator;

	public GPSHandler(Main context) {
		this.context = context;
	}

	public android.location.Location getCurrentAndroidLocation() {
		return current;
	}

	/** The latest fix, or null before the first one. */
	public Location getCurrentLocation() {
		return (current == null) ? null : new Location(current);
	}

	/**
	 * Called on every resume once the EULA is accepted; only the first call starts anything, and
	 * handles a fix already held as the first one.
	 */
	public void sendGPSUpdates() {
		if (sendingUpdates) {
			return;
		}
		sendingUpdates = true;
		if (Config.USE_FAKE_LAT_LON) {
			simulator = new FakeLatLonSimulator(context);
			postFakeLocation(0);
		} else if (current != null) {
			// a fix held from before the EULA was accepted is the first fix
			onLocationChanged(current);
		}
	}

	/** Posts the simulator's next row as a fix, which comes back through onLocationChanged. */
	private void postFakeLocation(long delayMillis) {
		Location l = simulator.nextLocation();
		android.location.Location fix = new android.location.Location(FAKE_PROVIDER);
		fix.setLatitude(l.lat());
		fix.setLongitude(l.lon());
		fix.setBearing(l.course().floatValue());
		fix.setSpeed(l.speed().floatValue());
		fix.setTime(System.currentTimeMillis());
		context.getUIHandler().sendMessageDelayed(Util.obtainMessage(MessageType.FAKE_LOCATION, fix), delayMillis);
	}

	public void onLocationChanged(android.location.Location location) {
		if (Config.USE_FAKE_LAT_LON) {
			// the recorded drive replaces the device's fixes, one a second
			if (!FAKE_PROVIDER.equals(location.getProvider())) {
				return;
			}
			postFakeLocation(1000);
		}
		current = location;
		if (sendingUpdates) {
			if (!connected) {
				connected = true;
				context.connectToRouteServer();
				context.connectToTileServer();
			}
			context.getUIHandler().sendMessage(Util.obtainMessage(MessageType.GPS, getCurrentLocation()));
			context.getUIHandler().sendHandlerCallback(context.getRoutingClient(), Util.obtainMessage(MessageType.GPS, location));
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
