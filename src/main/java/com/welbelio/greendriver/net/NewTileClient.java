/*
 * Manages the tile-server socket on its own Looper thread: connect, disconnect, reconnect and tile
 * requests are all posted as messages and carried out in handleMessage, while a Listener reads
 * from the same socket. A successful connect starts a Listener and asks the map view for missing
 * tiles. A failure posts a disconnection at the front of the queue, which tears down, replaces the
 * socket and, if setReconnect was called, schedules a reconnect after two seconds. Message 501
 * reschedules itself every five seconds.
 */
package com.welbelio.greendriver.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.utilities.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NewTileClient extends HandlerThread implements Handler.Callback {
	private Handler handler;

	private Socket connection = new Socket();
	private OutputStream toServer;
	private Listener listener;

	private String reconnectHost;
	private int reconnectPort;
	private static final int reconnectDelay = 2 * 1000;
	
	public NewTileClient() {
		super("TileClient");
		start();
		// getLooper blocks until the just-started thread has its Looper, so the handler is ready
		// before the constructor returns.
		Looper l = getLooper();
		handler = new Handler(l, this);
		getHandler().sendEmptyMessageDelayed(501, 5 * 1000);
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public void shutdown() {
		disconnectNow();
		// quit() would throw the disconnect away; this runs it first
		quitSafely();
	}
	
	public void connect(String host, int port) {
		Message msg = Util.obtainMessage(MessageType.HANDLE_CONNECTION, port, host);
		getHandler().sendMessage(msg);
	}

	public void disconnect() {
		getHandler().sendEmptyMessage(MessageType.HANDLE_DISCONNECTION);
	}

	/**
	 * Sent to the front of the queue so teardown runs before any queued tile requests or connects.
	 */
	void disconnectNow() {
		Message msg = Util.obtainMessage(MessageType.HANDLE_DISCONNECTION);
		getHandler().sendMessageAtFrontOfQueue(msg);
	}

	public void setReconnect(String host, int port) {
		reconnectHost = host;
		reconnectPort = port;
	}

	void maybeScheduleReconnect() {
		// Without a host from setReconnect, a dropped connection stays down.
		if (reconnectHost != null) {
			getHandler().sendEmptyMessageDelayed(MessageType.RECONNECT, reconnectDelay);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MessageType.RECONNECT:
			// A reconnect that finds the socket already connected does nothing.
			if (!connection.isConnected()) {
				connect(reconnectHost, reconnectPort);
			}
			break;
		case MessageType.HANDLE_CONNECTION:
			if (connection.isConnected()) {
				break; // Handle race condition
			}
			String host = (String) msg.obj;
			int port = msg.arg1;
			if (host.equals("127.0.0.1") || host.equals("localhost")) {
				host = "10.0.2.2";
			}
			try {
				connection.connect(new InetSocketAddress(host, port));
				toServer = connection.getOutputStream();
				// The listener reads from the same socket this thread writes to.
				listener = new Listener(this, connection);
				listener.start();
				com.welbelio.greendriver.State.setState(com.welbelio.greendriver.State.TILE_CONNECTED, true);
				Main.instance.getMapView().requestMissingTiles();
			} catch (IOException e) {
				// Failure goes through the disconnect path, which with a reconnect host set tries
				// again two seconds after each failure.
				disconnectNow();
			}
			break;
		case MessageType.HANDLE_DISCONNECTION:
			try {
				connection.shutdownInput();
			} catch (IOException e) {}
			try {
				connection.shutdownOutput();
			} catch (IOException e) {}
			try {
				if (toServer != null) {
					toServer.close();
				}
			} catch (IOException e) {
			}
			toServer = null;
			try {
				connection.close();
			} catch (IOException e) {
			}
			// A closed socket can't reconnect, so start over with a fresh one
			connection = new Socket();
			// Every teardown reaches this point, so the tile-connected state is cleared and a
			// reconnect considered even when the socket was never connected.
			com.welbelio.greendriver.State.setState(com.welbelio.greendriver.State.TILE_CONNECTED, false);
			maybeScheduleReconnect();
			break;
		// obj holds one request line; a write failure drops the connection.
		case MessageType.REQUEST_TILES: // Handle send
			if (connection.isConnected()) {
				try {
					sendMessage((String) msg.obj);
				} catch (IOException e) {
					disconnectNow();
				}
			}
			break;
		case 501: // Heartbeat
			// The heartbeat only reschedules itself five seconds later.
			getHandler().sendEmptyMessageDelayed(501, 5 * 1000);
			break;
		default:
			Util.handleUnknownMessage("TileClient", msg);
			return false;
		}
		return true;
	}
	
	private void sendMessage(String message) throws IOException {
		// Each message is one line ending in CRLF, encoded as UTF-8.
		message = message + "\r\n";
		byte[] data;
		try {
			data = message.getBytes("UTF-8");
		} catch (Exception e) {
			// This should never happen
			throw new RuntimeException("Bad programming.", e);
		}
		toServer.write(data);
	}
}
