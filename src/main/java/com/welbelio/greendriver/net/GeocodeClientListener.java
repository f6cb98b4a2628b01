/*
 * Background reader for a GeocodeClient: it loops on receiveJSON, stamps the client's last-heard
 * time for each message, and forwards GEOCODE_RES bodies and SERVER_REDIRECT host and port to the
 * client's handler. The loop ends when quit sets stopRunning or receiveJSON returns null.
 */
package com.welbelio.greendriver.net;

import android.os.Message;

import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.utilities.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeClientListener extends Thread {
	private GeocodeClient geocodeClient;
	public boolean stopRunning;
	
	public GeocodeClientListener(GeocodeClient gc) {
		stopRunning = false;
		geocodeClient = gc;
	}
	
	public boolean getRunning() {
		return !stopRunning;
	}
	
	public void quit() {
		stopRunning = true;
		interrupt();
	}
	
	@Override public void run() {
		while(!stopRunning) {
			JSONObject json = geocodeClient.receiveJSON();
			// null means there is no connection or the read failed, which receiveJSON has already
			// dealt with.
			if (json == null) {
				break;
			}
			geocodeClient.updateLastHeardFromServer();
			String jsonType = json.optString("type");
			// Types are matched against MessageType's string names; any other type is ignored.
			if (jsonType.equals(MessageType.toString(MessageType.GEOCODE_RES))) {
				Message geocodeReceived = Util.obtainMessage(MessageType.GEOCODE_RES, json.optJSONObject("body"));
				geocodeClient.getHandler().sendMessage(geocodeReceived);
			} else if (jsonType.equals(MessageType.toString(MessageType.SERVER_REDIRECT))) {
				try {
					String host = json.getJSONObject("body").getString("host");
					int port = json.getJSONObject("body").getInt("port");
					// Port in arg1 and host in obj, the layout the client's SERVER_REDIRECT case
					// expects.
					Message m = Util.obtainMessage(MessageType.SERVER_REDIRECT, port, host);
					geocodeClient.getHandler().sendMessage(m);
				} catch (JSONException e) {
					// Fail silently.
				}
			}
		}
	}
}
