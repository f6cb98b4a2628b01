package com.welbelio.greendriver.clients;

import android.os.Message;

import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.routing.TurnByTurnDirections;
import com.welbelio.greendriver.utilities.Util;

import org.json.JSONObject;

/**
 * this class is responsible for receiving messages from the route server 
 * it does so on it's own thread so that all of the heavy network 
 * lifting is taken care of here and not on the UI thread
 */
public class RoutingClientListener extends Thread {
	public boolean stopRunning = false;  //stop running and receiving from server when true
	private RoutingClient routingClient;

	public RoutingClientListener (RoutingClient rclient) {
		routingClient = rclient;
	}

	public boolean getRunning () {
		return !stopRunning;
	}

	/**
	 * quit and close the connection
	 */
	public void quit () {
		// The loop checks this flag only between messages. The interrupt is what wakes the thread
		// if it is blocked in an interruptible wait.
		stopRunning = true;
		this.interrupt();	
	}

	/**
	 * message receiving thread
	 * here we receive any message and send data out of the app to
	 * necessary places for it to be processed.
	 */
	public void run () {
		// The connection is opened here, on this thread, so network setup also stays off the UI
		// thread.
		routingClient.createConnection();

		//start listening
		JSONObject json;
		while (!stopRunning) {
			json = routingClient.receiveJSON();
			if (json == null) { //the connection closed abruptly. stop
				break;
			}
			// Any received message counts as contact with the server, including types that are
			// ignored below.
			routingClient.updateLastHeardFromServer();

			//if there are non-sent messages, send them
			if (routingClient.getUnsentMessages().size() > 0) {
				routingClient.resendMessages();
			}

			// optString gives "" for a missing type. That matches no branch, so such messages are
			// dropped.
			String type = json.optString("type");
			if (type.equals(MessageType.toString(MessageType.ALERT_CHRONIC_PROBLEM))) {
				//chronic problem alert
				Message  m = Util.obtainMessage(MessageType.ALERT_CHRONIC_PROBLEM, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
			} else if (type.equals(MessageType.toString(MessageType.CUSTOM_DEVICE_ID))) {
				//custom id
				Message m = Util.obtainMessage(MessageType.CUSTOM_DEVICE_ID, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
			} else if (type.equals(MessageType.toString(MessageType.GEOCODE_RES))) {
				//geocode response
				Message m = Util.obtainMessage(MessageType.GEOCODE_RES, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
			} else if (type.equals(MessageType.toString(MessageType.INCITY))) {
				//in city
				Message  m = Util.obtainMessage(MessageType.INCITY);
				Main.instance.getUIHandler().sendMessage(m);
			} else if (type.equals(MessageType.toString(MessageType.NEED_OUTROUTE))) {
				//route request outside of the coverage area
				Message  m = Util.obtainMessage(MessageType.NEED_OUTROUTE, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
			} else if (type.equals(MessageType.toString(MessageType.NEWCITY))) {
				//ignore
			} else if (type.equals(MessageType.toString(MessageType.NOCRUISE))) {
				//cruising
				Message  m = Util.obtainMessage(MessageType.CRUISEREQ);
				Main.instance.getUIHandler().sendMessage(m);
			} else if (type.equals(MessageType.toString(MessageType.PREFS))) {
				//preferences
				Message  m = Util.obtainMessage(MessageType.PREFS, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
			} else if (type.equals(MessageType.toString(MessageType.ROUTE))) {
				// Both flags default to true when absent. The spoken directions are cleared only
				// when the server sends both flags as false.
				if (Main.instance.getRoute() != null && 
						!json.optJSONObject("body").optJSONObject("route")
							.optBoolean("is_revision", true) &&
						!json.optJSONObject("body").optJSONObject("route")
							.optBoolean("is_cruising", true)) { // if we've got a previous 
					// route and this is not a new one.
					//then lets stop speaking in the TBT texttospeech engine
					TurnByTurnDirections.speak(Main.instance, "", true);

					//clean up the speak data in the routedata
					Main.instance.getRoute().clearSpeakingDirections();
				}

				//it's a route...pass it along
				Message  m = Util.obtainMessage(MessageType.ROUTE, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendMessage(m);
			} else if (type.equals(MessageType.toString(MessageType.SERVER_REDIRECT))) {
				//server redirect: pass it along and stop listening
				Message  m = Util.obtainMessage(MessageType.SERVER_REDIRECT, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
				// Leaves the loop without reading further. Whoever receives the message acts on
				// the redirect.
				break;
			} else if (type.equals(MessageType.toString(MessageType.STARTUP_MESSAGE))) {
				//start info
				Message  m = Util.obtainMessage(MessageType.STARTUP_MESSAGE, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
			} else if (type.equals(MessageType.toString(MessageType.STIME))) {
				//server time
				Message  m = Util.obtainMessage(MessageType.STIME, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
			} else if (type.equals(MessageType.toString(MessageType.TPRED))) {
				//time prediction
				Message  m = Util.obtainMessage(MessageType.TPRED, json.optJSONObject("body"));
				Main.instance.getUIHandler().sendHandlerCallback(routingClient, m);
			}
		}
	}

}
