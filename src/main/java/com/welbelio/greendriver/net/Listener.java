/*
 * Reads length-prefixed map tiles from the tile socket and hands each to the map view until the
 * socket drops. Any read error asks the NewTileClient to disconnect at once and ends the loop.
 */
package com.welbelio.greendriver.net;

import com.welbelio.greendriver.Main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

class Listener extends Thread {
	public Socket connection;
	public NewTileClient client;
	
	public Listener(NewTileClient client, Socket conn) {
		this.client = client;
		this.connection = conn;
	}
	
	@Override public void run() {
		DataInputStream fromServer;
		try {
			fromServer = new DataInputStream(connection.getInputStream());
		} catch (IOException e1) {
			return; // Can't do much with this error.
		}
		
		while (connection != null && connection.isConnected()) {
			try {
				// Each frame is a 4-byte big-endian length followed by that many tile bytes.
				int len = fromServer.readInt();
				byte[] tileBytes = readTile(fromServer, len);
				Main.instance.getMapView().loadTile(tileBytes);
			} catch (IOException e) {
				client.disconnectNow();
				break;
			}
		}
	}
	
	private static byte[] readTile(DataInputStream in, int len) throws IOException {
		// A negative length is treated like any read error, which drops the connection.
		if (len < 0) {
			throw new IOException("Invalid tile length: " + len);
		}
		// Reads through a buffer of at most 8192 bytes, e.g. a 20000-byte tile takes at least
		// three reads; read may return fewer bytes than asked, hence the loop.
		byte[] buf = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			// End of stream mid-tile becomes EOFException, which run treats as a disconnection.
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
