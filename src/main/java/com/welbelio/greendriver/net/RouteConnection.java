/*
 * Holds one TCP socket to the route server and exchanges newline-delimited JSON over it:
 * receiveJSON blocks for one line and parses it, and sendJSON writes one object ending in CRLF.
 * Problems in both directions are reported as IOException, and a parse failure includes the line
 * that failed.
 */
package com.welbelio.greendriver.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteConnection {
	private Socket connection;
	private BufferedReader fromServer;
	private PrintWriter toServer;
	
	/**
	 * Connects in the constructor, so a refused or unreachable host throws here and no object is
	 * made.
	 */
	public RouteConnection(String host, int port) throws IOException {
		connection = new Socket(host, port);
		fromServer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		toServer = new PrintWriter(connection.getOutputStream());
	}
	
	/**
	 * Each step is wrapped separately so a failed shutdown still lets the later closes run.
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
			// null from readLine means the server closed the stream.
			if (line == null) {
				throw new IOException("Server cut out.");
			} else {
				JSONObject result = new JSONObject(line);
				return result;
			}
		} catch (JSONException j) {
			throw new IOException("Bad JSON from route server: " + line, j);
		}
	}
	
	public void sendJSON(JSONObject json) throws IOException {
		toServer.print(json.toString() + "\r\n");
		toServer.flush();
		// PrintWriter keeps write errors to itself
		if (toServer.checkError()) {
			throw new IOException("Couldn't send to route server.");
		}
	}
}
