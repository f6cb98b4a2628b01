/*
 * Base for a network client that runs its connection lifecycle on its own Looper thread: callers
 * post connect results, disconnection, reconnect and redirect messages through getHandler, and
 * handleMessage runs the matching handle step on that thread, which calls the subclass hooks and
 * the IConnectionHandler callbacks. Subclasses supply the connection, the listener thread and the
 * connected flag through the abstract methods. connect does the blocking makeConnection on the
 * calling thread and then posts HANDLE_CONNECTION or HANDLE_CONNECTION_FAILURE.
 * lastHeardFromServer holds the uptime of the last inbound message, with 0 meaning none since
 * connecting.
 */
package com.welbelio.greendriver.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.utilities.Util;

import java.io.IOException;

public abstract class ClientHandlerThread extends HandlerThread implements Handler.Callback {
	protected String host;
	protected int port;
	protected IConnectionHandler connhandler;
	protected Handler handler;
	protected long lastHeardFromServer = 0L;
	
	public ClientHandlerThread(String friendlyname, IConnectionHandler connhandler, String host, int port) {
		super(friendlyname);
		this.connhandler = connhandler;
		this.host = host;
		this.port = port;
		// Started here so getHandler can reach the Looper as soon as the object exists.
		start();
	}
	
	public long getLastHeardFromServer() {
		return lastHeardFromServer;
	}
	
	/**
	 * Called for each inbound message; it also sets the connected flag, so hearing from the server
	 * restores that state.
	 */
	public void updateLastHeardFromServer() {
		lastHeardFromServer = SystemClock.uptimeMillis();
		setConnectedState(true);
	}
	
	public void shutdown() {
		disconnect();
		quit();
	}
	
	@Override
	public boolean quit() {
		return super.quit();
	}
	
	public void setHostAndPort(String host, int port) {
		// Loopback on the device means the emulator's host machine
		if (host.equals("127.0.0.1") ||
			host.equals("localhost")) {
			host = "10.0.2.2";
		}
		this.host = host;
		this.port = port;
	}
	
	public boolean isConnected() {
		// The connection object and the shared flag must agree; an open connection with the flag
		// cleared counts as disconnected.
		return isConnectionNotNull() && getConnectedState();
	}
	
	public void connect() {
		try {
			makeConnection(host, port);
			getHandler().sendMessage(Util.obtainMessage(MessageType.HANDLE_CONNECTION));
		} catch (IOException e) {
			getHandler().sendMessage(Util.obtainMessage(MessageType.HANDLE_CONNECTION_FAILURE));
		}
	}
	
	public void disconnect() {
		// Goes through the handler, so teardown runs on this thread in order with the other queued
		// messages.
		sendHandleDisconnection("Non-error disconnection by programmer.", IConnectionHandler.Reason.PROGRAMMER);
	}
	
	protected void handleConnection() {
		// Reset to 0 so a fresh connection reads as not yet heard from; the listener starts and a
		// MESSAGEREQ is queued before observers are told.
		lastHeardFromServer = 0L;
		setConnectedState(true);
		makeListener();
		getHandler().sendEmptyMessage(MessageType.MESSAGEREQ);
		connhandler.onConnected();
	}
	
	protected void handleConnectionFailure() {
		// Any half-built connection is cleared before observers are notified, then the app's
		// progress dialog is dismissed.
		nullifyConnection();
		connhandler.onConnectionFailure();
		Main.instance.dismissProgressDialog();
	}
	
	protected void handleDisconnection(String msg, IConnectionHandler.Reason reason) {
		nullifyConnection();
		setConnectedState(false);
		connhandler.onDisconnection(reason, msg);
		Main.instance.getUIHandler().sendHideWarningIcon();
		Main.instance.dismissProgressDialog();
	}
	
	protected void handleServerRedirect(String host, int port) {
		connhandler.onServerRedirect(host, port);
	}
	
	public Handler getHandler() {
		Looper l; 
		// Created on first use and then reused. getLooper blocks until a started thread has its
		// Looper and returns null when the thread isn't alive, in which case the thread is started
		// and the Looper fetched again.
		if (handler == null) {
			l = getLooper();
			if (l != null) {
				handler = new Handler(l, this);
				return handler;
			}
			start();
			l = getLooper();
			handler = new Handler(l, this);
			return handler;
		}
		return handler;
	}
	
	public void sendHandleDisconnection(String msg, IConnectionHandler.Reason reason) {
		// The text and reason travel in a Bundle under the keys msg and reason, which the
		// HANDLE_DISCONNECTION case reads back.
		Message handle = Util.obtainMessage(MessageType.HANDLE_DISCONNECTION);
		Bundle data = new Bundle();
		data.putString("msg", msg);
		data.putSerializable("reason", reason);
		handle.setData(data);
		
		getHandler().sendMessage(handle);
	}
	
	public void sendHandleServerRedirect(String host, int port) {
		// Port rides in arg1 and host in obj, the layout the SERVER_REDIRECT case reads.
		getHandler().sendMessage(Util.obtainMessage(MessageType.SERVER_REDIRECT, port, host));
	}
	
	public void sendReconnectMessage() {
		getHandler().sendEmptyMessage(MessageType.RECONNECT);
	}
	
	public void sendReconnectMessageDelayed() {
		// The delay is the subclass's getServerRefresh in milliseconds, e.g. 1000 for
		// GeocodeClient.
		getHandler().sendEmptyMessageDelayed(MessageType.RECONNECT, getServerRefresh());
	}
	
	@Override public boolean handleMessage(Message msg) {
		// Unknown types return false, so a subclass override can delegate here first and then
		// handle its own types.
		switch (msg.what) {
		case MessageType.HANDLE_CONNECTION:
			handleConnection();
			break;
		case MessageType.HANDLE_CONNECTION_FAILURE:
			handleConnectionFailure();
			break;
		case MessageType.HANDLE_DISCONNECTION:
			// Disconnection requests that arrive once the connection is already null are dropped,
			// so repeated requests notify the handler only once.
			if (isConnectionNotNull()) {
				handleDisconnection(msg.getData().getString("msg"), (IConnectionHandler.Reason)msg.getData().get("reason"));
			}
			break;
		case MessageType.RECONNECT:
			connect();
			break;
		case MessageType.SERVER_REDIRECT:
			handleServerRedirect((String)msg.obj, msg.arg1);
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Hooks a subclass implements: the connected flag, opening and clearing the connection,
	 * starting the listener, and the reconnect delay in milliseconds.
	 */
	protected abstract boolean getConnectedState();
	protected abstract void setConnectedState(boolean state);
	protected abstract void makeConnection(String host, int port) throws IOException;
	protected abstract void makeListener();
	protected abstract void nullifyConnection();
	public abstract boolean isConnectionNotNull();
	protected abstract int getServerRefresh();
}
