/*
 * Sends geocode queries for a typed destination or a contact to a geocode server and hands the
 * parsed results to the DestinationActivity. Requests are posted to the handler thread as
 * GEOCODEREQ messages, where a JSON GEOCODEREQ carrying the current GPS position is written over a
 * GeocodeConnection; a GeocodeClientListener thread reads replies and posts them back as
 * GEOCODE_RES, which become a list of Geocode objects. The pending destination or contact is kept
 * until a response arrives so requestPendingGeocode can resend it. connection is volatile because
 * the listener thread reads it while the handler thread replaces it.
 */
package com.welbelio.greendriver.net;

import android.location.Location;
import android.os.Message;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.destinations.Contact;
import com.welbelio.greendriver.destinations.DestinationActivity;
import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.utilities.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeClient extends ClientHandlerThread {
	public DestinationActivity destinationActivity;
	public String destination;
	public Contact destinationContact;
	/**
	 * Set false when a request is built and true when a response is handled.
	 */
	public boolean gotResponse;
	private volatile GeocodeConnection connection;
	private GeocodeClientListener listener;
	private Main context;
	
	/**
	 * Request kinds carried in arg1 of a GEOCODEREQ message.
	 */
	private static final int INPUT_REQUEST = 0;
	private static final int CONTACT_REQUEST = 1;
	
	public GeocodeClient(Main context, IConnectionHandler handler, String host, int port) {
		super("GeocodeClient", handler, host, port);
		destinationActivity = null;
		destination = null;
		destinationContact = null;
		gotResponse = false;
		connection = null;
		listener = null;
		this.context = context;
	}
	
	public void requestPendingGeocode() {
		// Resends whichever query is still unanswered after 50 ms; a typed destination wins if
		// both are set, and nothing is sent when neither is.
		if (destination != null) {
			Message m = Util.obtainMessage(MessageType.GEOCODEREQ, INPUT_REQUEST, destination);
			getHandler().sendMessageDelayed(m, 50);
		} else if (destinationContact != null) {
			Message m = Util.obtainMessage(MessageType.GEOCODEREQ, CONTACT_REQUEST, destinationContact);
			getHandler().sendMessageDelayed(m, 50);
		}
	}
	
	public void requestGeocode(String destination) {
		Message m = Util.obtainMessage(MessageType.GEOCODEREQ, INPUT_REQUEST, destination);
		getHandler().sendMessage(m);
	}
	
	public void requestGeocode(Contact c) {
		Message m = Util.obtainMessage(MessageType.GEOCODEREQ, CONTACT_REQUEST, c);
		getHandler().sendMessage(m);
	}
	
	@Override public boolean handleMessage(Message msg) {
		// Base lifecycle messages are tried first; only messages the base rejects reach the
		// geocode cases.
		if (super.handleMessage(msg)) {
			return true;
		} else {
			switch (msg.what) {
			case MessageType.GEOCODEREQ:
				try {
					gotResponse = false;
					// The query is tied to where the device is now; the server gets lat and lon
					// alongside the destination.
					Location l = context.getGPSHandler().getCurrentAndroidLocation();
					JSONObject body = new JSONObject();
					body.put("lat", l.getLatitude());
					body.put("lon", l.getLongitude());
					// The device id is sent only once known; until then the server's reply
					// supplies one, as the response case shows.
					if (!Config.DEVICE_ID.equals("")) {
						body.put(Config.PREF_DEVICE_ID, Config.DEVICE_ID);
					}
					
					// Any arg1 other than INPUT_REQUEST is treated as a contact, which sends the
					// full address plus its separate parts.
					if (msg.arg1 == INPUT_REQUEST) {
						body.put("is_contact", false);
						destination = (String)msg.obj;
						body.put("destination", destination);
					} else {
						body.put("is_contact", true);
						destinationContact = (Contact)msg.obj;
						body.put("destination", destinationContact.fullAddress);
						body.put("street", destinationContact.street);
						body.put("city", destinationContact.city);
						body.put("state", destinationContact.state);
						body.put("zip", destinationContact.zipcode);
						body.put("country", destinationContact.country);
					}
					
					JSONObject message = new JSONObject();
					message.put("type", "GEOCODEREQ");
					message.put("body", body);
					// Written only when a connection exists; otherwise nothing is sent, but
					// destination or destinationContact stays set for a later
					// requestPendingGeocode.
					sendJSON(message, "Couldn't send GEOCODE request");
				} catch (JSONException e) {
				}
				break;
			case MessageType.GEOCODE_RES:
				JSONObject body = (JSONObject)msg.obj;
				// Clearing both pending queries stops requestPendingGeocode from resending a
				// request that has been answered.
				destination = null;
				destinationContact = null;
				gotResponse = true;
				try {
					ArrayList<Geocode> geocodes = new ArrayList<Geocode>();
					// optInt yields 0 when the count is missing, so the activity still receives an
					// empty list.
					int num_geocodes = body.optInt("num_geocodes");
					if (num_geocodes > 0) {
						JSONArray geocodesIn = body.getJSONArray("geocodes");
						for (int i = 0; i < geocodesIn.length(); i++) {
							JSONObject gc = geocodesIn.getJSONObject(i);
							Coord c = new Coord(gc.optDouble("lat"), gc.optDouble("lon"));
							// The display text is name and address joined by a space, e.g. name A
							// and address B give A B; segmentid is null when absent.
							Geocode g = new Geocode(c, gc.optString("name"), gc.optString("address"), gc.optString("name")+" "+gc.optString("address"),gc.optString("segmentid",null));
							geocodes.add(g);
						}
					}
					destinationActivity.handler.sendMessage(Util.obtainMessage(MessageType.GEOCODE_RES, geocodes));
					// The first reply's device id is adopted so later requests include it.
					if (Config.DEVICE_ID.equals("")) {
						Config.DEVICE_ID = body.optString(Config.PREF_DEVICE_ID);
					}
					// Changes only where the next connect goes; the open connection is left as it
					// is.
					setHostAndPort("server.example", 9018);
				} catch (JSONException e) {
					// A malformed geocode list is dropped and nothing is posted to the activity.
					return true;
				}
				break;
			default:
				return false;
			}
			
			return true;
		}
	}
	
	public JSONObject receiveJSON() {
		JSONObject ret = null;
		try {
			// Read once: the handler thread clears the field on disconnection.
			GeocodeConnection c = connection;
			if (c != null) {
				ret = c.receiveJSON();
			}
		} catch (IOException e) {
			// Errors are reported only when a listener exists and is still running; once
			// nullifyConnection has quit it, the IOException caused by closing the socket stays
			// silent.
			if (listener == null || listener.getRunning()) {
				if (listener != null) {
					sendHandleDisconnection("Couldn't get JSON message from server.", IConnectionHandler.Reason.ERROR);
				}
			}
		}
		return ret;
	}
	
	public void sendJSON(JSONObject json, String failureMessage) {
		// Skips the write when no connection exists.
		if (isConnectionNotNull()) {
			connection.sendJSON(json);
		}
	}
	
	@Override protected void handleConnection() {
		super.handleConnection();
	}
	
	public void setDestinationActivity(DestinationActivity da) {
		destinationActivity = da;
	}
	
	@Override public boolean isConnectionNotNull() {
		return connection != null;
	}

	@Override
	protected boolean getConnectedState() {
		return com.welbelio.greendriver.State.isConnectedToGeocodeServer();
	}

	@Override
	protected void setConnectedState(boolean state) {
		// Writes the shared state only on a change, so the repeated calls from
		// updateLastHeardFromServer leave it alone.
		if (state != com.welbelio.greendriver.State.isConnectedToGeocodeServer()) {
			com.welbelio.greendriver.State.setState(com.welbelio.greendriver.State.GEOCODE_CONNECTED, state);
		}
	}

	@Override
	protected void makeConnection(String host, int port) throws IOException {
		connection = new GeocodeConnection(host, port);
	}

	@Override
	protected void makeListener() {
		// A new listener per connection, started after makeConnection has set connection.
		listener = new GeocodeClientListener(this);
		listener.start();
	}

	@Override
	protected void nullifyConnection() {
		// The listener is marked stopped before the socket closes, so the read failure this causes
		// is not reported as a disconnection.
		if (listener != null) {
			listener.quit();
		}
		listener = null;
		if (connection != null) {
			connection.shutdown();
		}
		connection = null;
	}

	@Override
	protected int getServerRefresh() {
		// Reconnect delay in milliseconds.
		return 1 * 1000;
	}
}
