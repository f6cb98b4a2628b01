/*
 * Wraps one TCP socket to the geocode server, which exchanges one JSON object per line:
 * receiveJSON blocks for the next line and parses it, and sendJSON writes one object ending in
 * CRLF. The socket opens in the constructor, so a failed connect throws there.
 */
package com.welbelio.greendriver.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeConnection {
	private Socket connection;
	private BufferedReader fromServer;
	private PrintWriter toServer;
	
	public GeocodeConnection(String host, int port) throws IOException {
		connection = new Socket(host, port);
		fromServer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		toServer = new PrintWriter(connection.getOutputStream());
	}
	
	/**
	 * Each close step has its own try so one failure doesn't skip the rest; shutting the input
	 * down also ends a thread blocked in readLine.
	 */
	public void shutdown() {
		try {
			connection.shutdownInput();
		} catch (IOException e) {
		}
		try {
			connection.shutdownOutput();
		} catch (IOException e) {
		}
		try {
			connection.close();
		} catch (IOException e1) {
		}
		try {
			fromServer.close();
		} catch (IOException e) {
		}
		toServer.close();
	}
	
	public JSONObject receiveJSON() throws IOException {
		String line = null;
		line = fromServer.readLine();
		try {
			// A null line means the server closed the stream; both that and unparsable JSON
			// surface as IOException.
			if (line == null) {
				throw new IOException("Server cut out.");
			} else {
				JSONObject result = new JSONObject(line);
				return result;
			}
		} catch (JSONException j) {
			throw new IOException("Bad JSON from geocode server.", j);
		}
	}
	
	public boolean sendJSON(JSONObject json) {
		toServer.print(json.toString() + "\r\n");
		toServer.flush();
		// PrintWriter hides write errors, so checkError is the only failure signal, returned as
		// false.
		return !toServer.checkError();
	}
}
