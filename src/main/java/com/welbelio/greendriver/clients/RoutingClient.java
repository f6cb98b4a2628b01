/*
 * Keeps one TCP session with the routing server, turns its JSON replies into app actions, and
 * sends device data and requests back. connect starts a listener, and createConnection opens the
 * RouteConnection. Work that touches the app is posted to the UI handler with this object as
 * callback, so it runs in handleMessage. handleConnection then sends the startup and server-time
 * requests. Every outgoing message is wrapped by sendJSONMessage as {"type", "body"} and written
 * by sendJSON. Cacheable messages are queued in unsentMessages while the server is unreachable,
 * replayed by resendMessages, and persisted to SharedPreferences between runs.
 */
package com.welbelio.greendriver.clients;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.State;
import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.destinations.MapquestRoutingClient;
import com.welbelio.greendriver.net.IConnectionHandler;
import com.welbelio.greendriver.net.RouteConnection;
import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.utilities.Preferences;
import com.welbelio.greendriver.utilities.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all communication with the routing server. The list of unsent messages is kept across connections.
 */
public class RoutingClient implements Handler.Callback {
	/**
	 * Used both as the Bundle key for the disconnection text and as the prefix of persisted
	 * message keys, so the first saved message is stored under "msg1000000".
	 */
	public static final String MESSAGE_KEY = "msg";
	/**
	 * STIME replies are averaged until this many samples exist; each reply below the count
	 * triggers another request.
	 */
	public static final int TIME_OFFSET_DESIRED_SAMPLE_COUNT = 5;
	/**
	 * Base index of persisted keys: the message at list index 2 is saved as "msg1000002".
	 */
	public static final int MESSAGE_PREFIX = 1000000;
	public static final String NUM_OF_MESSAGES = "number_of_messages";
	/**
	 * Upper bound for unsentMessages; once it is reached, sendJSON drops the oldest entry before
	 * adding a new one.
	 */
	public static final int MAX_UNSENT_MESSAGES = 1000;

	private Main context;
	private SharedPreferences prefs;

	/**
	 * Volatile because it is read by the listener side and cleared during disconnection;
	 * receiveJSON copies it to a local before use.
	 */
	private volatile RouteConnection connection = null;
	private String host;
	private RoutingClientListener listener = null;
	private int port;
	private IConnectionHandler connhandler;
	/**
	 * Set on the first PREFS message and never reset in this class, so the parking report and
	 * reroute happen once per RoutingClient.
	 */
	private boolean sentFirstGPS = false;
	/**
	 * Estimated local clock minus server clock, in seconds, kept as a running mean and passed with
	 * every signal prediction.
	 */
	private double timeOffset = 0;
	/**
	 * A double so the division in the running mean is done in floating point rather than
	 * truncated.
	 */
	private double timeOffsetSampleCount = 0;
	/**
	 * Newest message at index 0, oldest at the end.
	 */
	private List<String> unsentMessages;
	/**
	 * Zero means nothing heard since the last connect; sendJSON caches only when this is positive,
	 * and resendMessages needs it within the last 10 seconds.
	 */
	private long lastHeardFromServer = 0; // uptime ms time

	/**
	 * Restores persisted messages so a queue saved by shutdown survives a restart.
	 */
	public RoutingClient(Main context, IConnectionHandler handler, String host, int port) {
		this.context = context;
		this.connhandler = handler;
		this.host = host;
		this.port = port;
		prefs = context.getPreferences(Context.MODE_PRIVATE);
		restoreSavedMessages();
	}

	public long getLastHeardFromServer() {
		return lastHeardFromServer;
	}

	/**
	 * Also flips ROUTER_CONNECTED the first time it runs after connecting, so isConnected becomes
	 * true only once the server has really replied.
	 */
	public void updateLastHeardFromServer() {
		this.lastHeardFromServer = SystemClock.uptimeMillis();
		if (!State.isConnectedToRouteServer()) {
			// wait for this method to be called when we get the first
			// message from server after connecting
			// state 0: connected to route server
			State.setState(State.ROUTER_CONNECTED, true);
		}
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter what is resent and saved.
	 */
	public List<String> getUnsentMessages() {
		return (unsentMessages != null) ? unsentMessages : new ArrayList<String>();
	}

	/**
	 * Saves the queue first so that cached messages persist past the teardown.
	 */
	public void shutdown() {
		saveUnsentMessages();
		disconnect();
	}

	public void setHostAndPort(String host, int port) {
		this.host = (host.equals("127.0.0.1") || host.equals("localhost")) ? "10.0.2.2" : host;
		this.port = port;
	}

	public boolean isConnectionNotNull() {
		return connection != null;
	}

	/**
	 * Requires both an open connection object and the connected state set by
	 * updateLastHeardFromServer.
	 */
	public boolean isConnected() {
		return (isConnectionNotNull() && State.isConnectedToRouteServer());
	}

	/**
	 * Clearing the timestamp makes sendJSON send directly or drop, not cache, until the new server
	 * replies.
	 */
	public void connect() {
		lastHeardFromServer = 0;
		listener = new RoutingClientListener(this);
		listener.start();
	}

	/**
	 * The RouteConnection constructor throws IOException on failure; on success HANDLE_CONNECTION
	 * is posted so handleConnection runs in handleMessage. The failure branch expects listener to
	 * be set by connect.
	 */
	public void createConnection() {
		try {
			connection = new RouteConnection(host, port);
			// if connection isn't successful, exception will be thrown
			Main.instance.getUIHandler().sendHandlerCallbackEmpty(this, MessageType.HANDLE_CONNECTION);
		} catch (IOException e) {
			connection = null; // something went wrong, so delete the connection
			listener.quit();
			listener = null;
			connhandler.onConnectionFailure();
		}
	}

	/**
	 * The GPS location must be non-null because sendStartupMessageRequest reads its latitude and
	 * longitude.
	 */
	public void handleConnection() {
		Location loc = context.getGPSHandler().getCurrentAndroidLocation();
		sendStartupMessageRequest(loc);
		sendServerTimeRequest();
		connhandler.onConnected();
	}

	public void disconnect() {
		handleDisconnection("Non-error disconnection by programmer.", IConnectionHandler.Reason.PROGRAMMER);
	}

	/**
	 * Hands teardown to the UI handler; the HANDLE_DISCONNECTION case skips it when the connection
	 * is already null, so repeated reports tear down once.
	 */
	public void sendHandleDisconnection(String msg, IConnectionHandler.Reason reason) {
		Message handle = Util.obtainMessage(MessageType.HANDLE_DISCONNECTION);
		Bundle data = new Bundle();
		data.putString(MESSAGE_KEY, msg);
		data.putSerializable("reason", reason);
		handle.setData(data);
		Main.instance.getUIHandler().sendHandlerCallback(this, handle);

	}

	/**
	 * Stops the listener before shutting the socket, then nulls both fields; the handler callbacks
	 * and UI updates run on every call, even when nothing was open.
	 */
	public void handleDisconnection(String msg, IConnectionHandler.Reason reason) {
		if (listener != null) {
			listener.quit();
		}
		listener = null;
		if (connection != null) {
			connection.shutdown();
		}
		connection = null;
		connhandler.onDisconnection(reason, msg);
		context.getUIHandler().sendHideWarningIcon();
		context.dismissProgressDialog();
	}

	/**
	 * The routing server can redirect a client to another server. The connection handler deals with the redirect.
	 */
	private void handleServerRedirect(String newHost, int newPort) {
		connhandler.onServerRedirect(newHost, newPort);
	}

	/**
	 * With a reply older than 10 seconds, or no reply yet, nothing is resent and the queue is only
	 * saved.
	 */
	public void resendMessages() {
		// Resends cached messages, oldest first, while the server has been heard from recently.
		while (unsentMessages.size() > 0 && isConnected() && lastHeardFromServer > 0
				&& (SystemClock.uptimeMillis() - lastHeardFromServer <= (10 * 1000))) {
			try {
				// Takes from the end, so the oldest goes first. A stored string that is not valid
				// JSON is already removed and is discarded. One that fails to send goes back to the
				// end, and the rest wait for the next connection.
				String message = unsentMessages.remove(unsentMessages.size() - 1);
				// isConnected holds here, so sendJSON writes directly instead of queuing again;
				// false means an IOException, which has already posted a disconnection.
				if (!sendJSON(new JSONObject(message), "Error Sending Cached Data", true)) {
					unsentMessages.add(message);
					break;
				}
			} catch (JSONException e) {
			}
		}
		// Persists whatever remains, replacing the stored copy.
		saveUnsentMessages();
	}

	/**
	 * One second later, ROUTER_RECONNECT makes handleMessage call connectToRouteServer.
	 */
	public void sendReconnectMessageDelayed() {
		// auto connect to route server
		Main.instance.getUIHandler().sendHandlerCallbackDelayed(this,
				Util.obtainMessage(MessageType.ROUTER_RECONNECT), 1000L);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MessageType.STARTUP_MESSAGE:
			JSONObject startmsg = (JSONObject) msg.obj;
			// Action type 2 is used when the server omits it.
			Main.startmsgAction = startmsg.optInt("action_type", 2);
			Main.startmsgTitle = startmsg.optString("title_text", "");
			Main.startmsgText = startmsg.optString("message", "");
			Main.startmsgButton = startmsg.optString("button_text", "");
			// The stored number and timestamp are sent back in the next MESSAGEREQ.
			Preferences.saveInteger(context, "lastmsg", startmsg.optInt("message_number"));
			Preferences.saveString(context, "lasttimestamp", Util.currentTimeString());
			context.showDialog(Main.DIALOG_STARTUP_MESSAGE);
			break;
		case MessageType.SERVER_REDIRECT:
			JSONObject serverRedirectMsg = (JSONObject) msg.obj;
			String host = serverRedirectMsg.optString("host");
			int port = serverRedirectMsg.optInt("port");
			handleServerRedirect(host, port);
			break;
		case MessageType.PREFS: // config
			Config.updateConfig((JSONObject) msg.obj);
			// Only the first config after this client was built triggers these steps; later config
			// updates only change Config.
			if (sentFirstGPS == false) {
				sentFirstGPS = true;
				// Report parking info once, after the first config from the server.
				sendParkingJSON(context.getGPSHandler().getCurrentLocation());
				// Reroute to the last destination, if any.
				context.rerouteToLastDestination();
			}
			break;
		case MessageType.ALERT_CHRONIC_PROBLEM:
			JSONObject alertChronicProblemMsg = (JSONObject) msg.obj;
			Main.chronicMessageTitle = alertChronicProblemMsg.optString("title_text");
			Main.chronicMessageText = alertChronicProblemMsg.optString("message");
			Main.chronicMessageButton1Text = alertChronicProblemMsg.optString("button1_text", "Ok");
			Main.chronicMessageButton2Text = alertChronicProblemMsg.optString("button2_text", "Cancel");
			Main.chronicMessageType = alertChronicProblemMsg.optString("type");
			int problemId = alertChronicProblemMsg.optInt("chronic_problem_id");
			boolean middleOfRoute = alertChronicProblemMsg.optBoolean("middle_of_route");
			// The dialog appears only for a new problem id outside a route; the warning icon is
			// shown every time.
			if (Preferences.getInteger(context, "last_chronic_problem_id") != problemId && !middleOfRoute) {
				Preferences.saveInteger(context, "last_chronic_problem_id", problemId);
				Preferences.saveString(context, "last_chronic_problem_timestamp", Util.currentTimeString());
				context.showDialog(Main.DIALOG_NOTIFICATION_REQUEST);
			}
			context.getUIHandler().sendShowWarningIcon();
			break;
		case MessageType.CUSTOM_DEVICE_ID: // set custom device id
			JSONObject customDeviceIdMsg = (JSONObject) msg.obj;
			Preferences.saveString(context, "custom_device_id", customDeviceIdMsg.optString("custom_device_id", ""));
			break;
		case MessageType.TPRED: // timing prediction
			try {
				JSONObject tpreds = (JSONObject) msg.obj;
				// The averaged clock offset lets the lights manager shift server times to local
				// time.
				context.getLightsManager().setSignalPredictions(tpreds, timeOffset);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			break;
		case MessageType.STIME: // server time, used to estimate the clock offset
			try {
				// Round-trip time in seconds since the last STIMEREQ.
				double delay = Util.currentTimeSeconds() - serverTimeRequestTime;
				JSONObject timeOffsetMsg = ((JSONObject) msg.obj);
				double stime = timeOffsetMsg.getDouble("stime");
				// Assumes the server stamped its time halfway through the trip: request at 100.0,
				// reply at 100.4 and stime 95.0 give 100.2 - 95.0 = 5.2.
				double sampleOffset = (serverTimeRequestTime + (delay / 2)) - stime;
				// Running mean: with two samples averaging 5.0 and a new one of 5.3, the result is
				// 5.0*2/3 + 5.3/3 = 5.1.
				timeOffset = (timeOffset * (timeOffsetSampleCount / (timeOffsetSampleCount + 1)))
						+ (sampleOffset / (timeOffsetSampleCount + 1));
				timeOffsetSampleCount++;
				// The count is never reset, so after five samples each new connection's single
				// request adds one more sample to the mean.
				if (timeOffsetSampleCount < TIME_OFFSET_DESIRED_SAMPLE_COUNT) {
					sendServerTimeRequest();
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			break;
		case MessageType.NEED_OUTROUTE: // outside coverage route
			JSONObject outrouteMessage = (JSONObject) msg.obj;
			JSONArray startArray = outrouteMessage.optJSONArray("start");
			JSONArray finishArray = outrouteMessage.optJSONArray("end");
			Coord startPoint = null;
			Coord finishPoint = null;
			// The start falls back to the current GPS fix, then to a fixed coordinate; the end
			// falls back to the current destination, which must then exist.
			if (startArray == null) {
				if (context.getGPSHandler().getCurrentLocation() != null) {
					startPoint = context.getGPSHandler().getCurrentLocation();
				} else {
					startPoint = Coord.CENTER_OF_EUGENE;
				}
			} else {
				startPoint = new Coord(startArray);
			}
			if (finishArray == null) {
				finishPoint = context.getDestination().getCoordinate();
			} else {
				finishPoint = new Coord(finishArray);
			}
			// The route is fetched inside the handler; null yields an error dialog, otherwise the
			// result goes to the server uncached.
			JSONObject mapquestRoute = MapquestRoutingClient.getOutsideCoverageRoute(startPoint, finishPoint);
			if (mapquestRoute == null) {
				context.getUIHandler().sendShowRouterErrorDialog();
			} else {
				sendMapquestOutsideCoverageRoute(mapquestRoute);
			}
			break;
		case MessageType.HANDLE_CONNECTION: // on connected
			handleConnection();
			break;
		case MessageType.HANDLE_DISCONNECTION: // on disconnected
			if (isConnectionNotNull()) {
				handleDisconnection(msg.getData().getString(MESSAGE_KEY),
						(IConnectionHandler.Reason) msg.getData().get("reason"));
			}
			break;
		case MessageType.ACCEL: // send accelerometer data
			sendAccel(msg.getData());
			break;
		case MessageType.CELLSTRENGTH: // send cell strength
			sendCellStrength(msg.getData());
			break;
		// Course and speed default to 0 without a fix; request_desc prefers the geocode's request
		// description, while end_desc is always the full description.
		case MessageType.ROUTEREQ: // send geocode
			Geocode geocode = (Geocode) msg.obj;
			Coord end = geocode.getCoordinate();
			Coord start = null;
			double course = 0;
			double speed = 0;
			if (context.getGPSHandler().getCurrentLocation() != null) {
				com.welbelio.greendriver.routing.croute.Location loc = context.getGPSHandler().getCurrentLocation();
				start = loc;
				course = (loc.hasCourse()) ? loc.course() : 0;
				speed = (loc.hasSpeed()) ? loc.speed() : 0;
			} else {
				start = Coord.CENTER_OF_EUGENE;
			}
			String requestDesc = geocode.getFullDescription();
			if (geocode.getRequestDescription() != null) {
				requestDesc = geocode.getRequestDescription();
			}
			String segmentId = geocode.getSegmentId();
			sendRouteRequest(start, end, geocode.getFullDescription(), course, speed, requestDesc, segmentId);
			break;
		case MessageType.GPS: // send GPS data
			sendGPS((Location) msg.obj);
			break;
		case MessageType.ROUTER_RECONNECT: // auto connect to route server
			context.connectToRouteServer();
			break;
		default:
			Util.handleUnknownMessage("RoutingClientHandler", msg);
		}
		return true;
	}

	/* Networking */

	public JSONObject receiveJSON() {
		JSONObject result = null;
		try {
			// Read once: the UI thread clears the field on disconnection.
			RouteConnection c = connection;
			if (c != null) {
				result = c.receiveJSON();
			}
		} catch (IOException e) {
			if ((listener == null || listener.getRunning()) && listener != null) {
				// otherwise, the listener is shutting down.
				sendHandleDisconnection("Couldn't get JSON message from server.", IConnectionHandler.Reason.ERROR);
			}
		}
		return result;
	}

	/** False when the connection failed while sending. */
	public boolean sendJSON(JSONObject data, String failureMessage, boolean shouldCache) {
		try {
			if (shouldCache && lastHeardFromServer > 0) {
				if (isConnected()) {
					connection.sendJSON(data);
				} else {
					// drop old messages to avoid running out of memory
					if (unsentMessages.size() >= MAX_UNSENT_MESSAGES) {
						// assumes only newly-sent messages get added to front
						// of queue, so removing last message removes oldest
						unsentMessages.remove(unsentMessages.size() - 1);
					}
					// New messages go to the front, which keeps the oldest at the end for the
					// trimming above and for resendMessages.
					unsentMessages.add(0, data.toString());
				}
			} else if (isConnectionNotNull()) {
				connection.sendJSON(data);
			}
		} catch (IOException e) {
			// A disconnection is posted only while a connection exists, avoiding a second
			// teardown.
			if (isConnectionNotNull()) {
				sendHandleDisconnection(failureMessage, IConnectionHandler.Reason.ERROR);
			}
			return false;
		}
		return true;
	}

	/* Accelerometer */

	public void sendAccel(Bundle data) {
		try {
			JSONObject body = new JSONObject();
			body.put("timestamp", Util.currentTimeString());
			for (String key : data.keySet()) {
				body.put(key, data.get(key));
			}
			sendJSONMessage("ACCEL", body, true);
		} catch (JSONException e) {
			throw new RuntimeException("Invalid data given.", e);
		}
	}

	/* Arrived At Destination */

	public void sendArrivedAtDestination() {
		try {
			JSONObject body = new JSONObject();
			body.put("timestamp", Util.currentTimeString());
			sendJSONMessage("ARRIVED_AT_DESTINATION", body, true);
		} catch (JSONException e) {
			throw new RuntimeException("Invalid data given.", e);
		}
	}

	/* Chronic Problem */

	public void sendChronicProblemResponse(ArrayList<String> emailAddresses, ArrayList<String> phoneNumbers) {
		try {
			if (emailAddresses.size() > 0 || phoneNumbers.size() > 0) {
				JSONObject body = new JSONObject();
				body.put("timestamp", Util.currentTimeString());
				String emails = "";
				int i;
				for (i = 0; i < emailAddresses.size(); i++) {
					if (i == emailAddresses.size() - 1) {
						emails += emailAddresses.get(i);
					} else {
						emails += (emailAddresses.get(i) + ",");
					}
				}
				String numbers = "";
				for (i = 0; i < phoneNumbers.size(); i++) {
					if (i == phoneNumbers.size() - 1) {
						numbers += phoneNumbers.get(i);
					} else {
						numbers += (phoneNumbers.get(i) + ",");
					}
				}
				body.put("email_addresses", emails);
				body.put("phone_numbers", numbers);
				body.put("chronic_problem_id", Preferences.getInteger(context, "last_chronic_problem_id"));
				sendJSONMessage("ALERT_CHRONIC_PROBLEM_RESPONSE", body, true);
				// The current problem id and contact info are stored so sendCancelNotification can
				// repeat them later.
				Preferences.saveInteger(context, "last_chronic_problem",
						Preferences.getInteger(context, "last_chronic_problem_id"));
				// "###" separates the two lists, which are themselves comma-separated
				Preferences.saveString(context, "last_chronic_contact_info", (emails + "###" + numbers));
				context.showDialog(Main.DIALOG_NOTIFICATION_REQUEST_SENT);
			}
		} catch (JSONException e) {
			throw new RuntimeException("Invalid data given.", e);
		}
	}

	/* Cancel Notification */

	public void sendCancelNotification(boolean showConfirmationAlert) {
		// Expects "emails###numbers" as saved by sendChronicProblemResponse; either list may be
		// empty. Nothing is sent when nothing was saved.
		String[] contactArray = Preferences.getString(context, "last_chronic_contact_info", "").split("###", -1);
		// The -1 limit keeps trailing empty parts, so "a,b###" yields ["a,b", ""] and is still
		// sent; the empty default splits to one part and is skipped.
		if (contactArray.length == 2) {
			try {
				JSONObject body = new JSONObject();
				body.put("email_addresses", contactArray[0]);
				body.put("phone_numbers", contactArray[1]);
				body.put("chronic_problem_id", Preferences.getInteger(context, "last_chronic_problem_id"));
				sendJSONMessage("CANCEL_CHRONIC_PROBLEM_NOTIFICATION", body, true);
			} catch (JSONException e) {
				throw new RuntimeException("Invalid data given.", e);
			}
		}
	}

	/* Cell Strength */

	public void sendCellStrength(Bundle data) {
		try {
			JSONObject body = new JSONObject();
			for (String key : data.keySet()) {
				body.put(key, data.get(key));
			}
			sendJSONMessage("CELLSTRENGTH", body, true);
		} catch (JSONException e) {
			throw new RuntimeException("Invalid data given.", e);
		}
	}

	/* Cruise Request */

	public void sendCruiseRequest() {
		// No body is attached, since sendJSONMessage omits it when null.
		sendJSONMessage("CRUISEREQ", null, true);
	}

	/* GPS Data */

	public void sendGPS(Location currentLoc) {
		try {
			JSONObject body = new JSONObject();
			body.put("altitude", currentLoc.getAltitude());
			body.put("course", currentLoc.getBearing());
			JSONArray coord = new JSONArray();
			coord.put(currentLoc.getLatitude());
			coord.put(currentLoc.getLongitude());
			body.put("coordinate", coord);
			body.put("horizontal_accuracy", currentLoc.getAccuracy());
			// vertical accuracy is not reported
			body.put("vertical_accuracy", -1);
			body.put("speed", currentLoc.getSpeed()); // meters per second
			body.put("timestamp", Util.currentTimeString());
			sendJSONMessage("GPS", body, true);
		} catch (JSONException e) {
			throw new RuntimeException("Invalid data from Location (probably a NaN, Inf, or null value.", e);
		}
	}

	/* Mapquest Route */

	/*
	 * Sends the Mapquest JSON Outside Coverage Route to the routing Server
	 * 
	 * @param routeResponse The JSONObject returned by the Mapquest Client
	 */
	public void sendMapquestOutsideCoverageRoute(JSONObject routeResponse) {
		// Sent uncached, so it is lost if the connection is down.
		sendJSONMessage("MAPQUESTROUTE", routeResponse, false);
	}

	/* Startup Message Request */

	public void sendStartupMessageRequest(Location currentLoc) {
		try {
			JSONObject body = new JSONObject();
			body.put("expected_server_version", Config.EXPECTED_SERVER_VERSION);
			body.put("version", Config.VERSION);
			body.put("build", Config.BUILD);
			body.put("system_version", Util.getSystemVersion());
			body.put("platform", Util.getPlatform());
			int lastMessageNumber = Preferences.getInteger(context, "lastmsg");
			body.put("message_number", lastMessageNumber);
			String lastTimestamp = Preferences.getString(context, "lasttimestamp");
			body.put("timestamp", lastTimestamp);
			body.put("lat", currentLoc.getLatitude());
			body.put("lon", currentLoc.getLongitude());
			TelephonyManager telmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			boolean isEmulator = "000000000000000".equals(telmgr.getDeviceId());
			body.put("is_replay", Config.USE_FAKE_LAT_LON || isEmulator);
			String customDeviceId = Preferences.getString(context, "custom_device_id");
			body.put("custom_device_id", customDeviceId);
			sendJSONMessage("MESSAGEREQ", body, false);
		} catch (JSONException e) {
			throw new RuntimeException("Invalid data given. Programmer error.", e);
		}
	}

	/* Parking */

	public void sendParkingJSON(com.welbelio.greendriver.routing.croute.Location currentLoc) {
		try {
			// only when a last position and its timestamp were stored
			if (!Preferences.getString(context, "last_loc").equals("")
					&& !Preferences.getString(context, "last_loc_timestamp").equals("")) {
				JSONObject body = new JSONObject();
				String[] latlon = Preferences.getString(context, "last_loc").split(",");
				double last_lat = new Double(latlon[0]);
				double last_lon = new Double(latlon[1]);
				body.put("last_lat", last_lat);
				body.put("last_lon", last_lon);
				body.put("last_timestamp", Preferences.getString(context, "last_loc_timestamp"));
				body.put("new_lat", currentLoc.lat());
				body.put("new_lon", currentLoc.lon());
				body.put("new_timestamp", Util.currentTimeString());
				sendJSONMessage("PARKING", body, true);
			}
		} catch (JSONException e) {
			throw new RuntimeException("Invalid data given. Programmer error.", e);
		}
	}

	/* Route Request */

	public void sendRouteRequest(Coord start, Coord end, String description, double course, double speed,
			String requestDesc, String segmentId) {
		try {
			JSONObject body = new JSONObject();
			body.put("start", start.toJSON());
			body.put("end", end.toJSON());
			body.put("course", course);
			body.put("speed", speed);
			body.put("end_desc", description);
			body.put("request_desc", requestDesc);
			if (segmentId != null) {
				body.put("segmentid", segmentId);
			} else {
				body.put("segmentid", "");
			}
			sendJSONMessage("ROUTEREQ", body, false);
		} catch (JSONException e) {
			throw new RuntimeException("Invalid data given. Programmer error.", e);
		}
	}

	/* Server Time Request Stuff */

	private double serverTimeRequestTime;

	public void sendServerTimeRequest() {
		sendJSONMessage("STIMEREQ", null, false);
		// Recorded after the request is handed off; the STIME reply measures the round trip from
		// this time, which is overwritten by each new request.
		serverTimeRequestTime = Util.currentTimeSeconds();
	}

	/* Generic JSON Message Sending */

	public void sendJSONMessage(String type, JSONObject body, boolean shouldCache) {
		try {
			JSONObject msg = new JSONObject();
			msg.put("type", type);
			if (body != null) {
				msg.put("body", body);
			}
			sendJSON(msg, "Couldn't send " + type + " message.", shouldCache);
		} catch (JSONException e) {
			throw new RuntimeException("Invalid Data Given", e);
		}
	}

	/* Unsent Messages */

	public void restoreSavedMessages() {
		unsentMessages = new ArrayList<String>();
		if (prefs.contains(NUM_OF_MESSAGES)) {
			int numOfMessages = prefs.getInt(NUM_OF_MESSAGES, 0);
			String message;
			for (int i = MESSAGE_PREFIX; i < (MESSAGE_PREFIX + numOfMessages); i++) {
				if (prefs.contains(MESSAGE_KEY + i)) {
					message = prefs.getString(MESSAGE_KEY + i, "");
					if (message.length() != 0) {
						unsentMessages.add(message);
					}
				}
			}
		}
	}

	/**
	 * Removes each counted key and sets the count to 0 in a single commit.
	 */
	public void emptySavedMessages() {
		if (prefs.contains(NUM_OF_MESSAGES)) {
			int numOfGeocodes = prefs.getInt(NUM_OF_MESSAGES, 0);
			SharedPreferences.Editor editor = prefs.edit();
			for (int i = MESSAGE_PREFIX; i < (MESSAGE_PREFIX + numOfGeocodes); i++) {
				editor.remove(MESSAGE_KEY + i);
			}
			editor.putInt(NUM_OF_MESSAGES, 0);
			editor.commit();
		}
	}

	/**
	 * Clearing first removes keys beyond the new count, so a shorter queue leaves no stale
	 * entries. Two messages are written as msg1000000 and msg1000001 with a count of 2.
	 */
	public void saveUnsentMessages() {
		SharedPreferences.Editor editor = prefs.edit();
		emptySavedMessages();
		for (int i = MESSAGE_PREFIX; i < (unsentMessages.size() + MESSAGE_PREFIX); i++) {
			editor.putString(MESSAGE_KEY + i, unsentMessages.get(i - MESSAGE_PREFIX).toString());
		}
		editor.putInt(NUM_OF_MESSAGES, unsentMessages.size());
		editor.commit();
	}
}
