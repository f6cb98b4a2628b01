/*
 * Callbacks for connection events; Reason is Serializable so it can travel in a message Bundle.
 */
package com.welbelio.greendriver.net;

import java.io.Serializable;

public interface IConnectionHandler {
	public static enum Reason implements Serializable {
		ERROR,
		PROGRAMMER,
	}
	void onConnected();
	void onConnectionFailure();
	void onDisconnection(Reason reason, String msg);
	void onServerRedirect(String host, int port);
}
