/*
 * Static line logger that writes "component | message" lines to one shared BufferedWriter and
 * flushes after each line. The e, d, l and t helpers only prefix the component with ERROR>,
 * DEBUG>, nothing, or uptime milliseconds. While writer is null every log call does nothing;
 * shutDown closes a non-null writer.
 */
package com.welbelio.greendriver.utilities;

import android.content.Context;
import android.os.SystemClock;

import com.welbelio.greendriver.Main;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Logging utility
 */
public class OTSLog {

    private static String fileName = null;
    private static BufferedWriter writer = null;

    public static void startUp(Main context) {
    }

    public static void shutDown(Context context) {

    	if (writer != null) {

    		try {

				writer.close();
			}
			catch (IOException e) {

				// Ignore
				writer = null;
			}
    	}
    }

	public static void log(String component, String... messagePieces) {

		if (writer != null) {

			// Locking on the writer serialises concurrent callers so their lines do not
			// interleave. The message pieces are joined with no separators.
			synchronized (writer) {

				StringBuilder msgBuilder = new StringBuilder();
				for (String piece : messagePieces) {

					msgBuilder.append(piece);
				}

				if (writer != null) {

					try {

						writer.write(component + " | " + msgBuilder.toString() + "\n");
						writer.flush();
					}
					catch (IOException e) {

						// Write failures are rethrown unchecked rather than ignored.
						throw new RuntimeException (e);
					}
				}
			}
		}
	}

	public static void e(String component, String... messagePieces) {

		log ("ERROR> " + component, messagePieces);
	}

	public static void d(String component, String... messagePieces) {

		log ("DEBUG> " + component, messagePieces);
	}

	public static void l(String component, String... messagePieces) {

		log (component, messagePieces);
	}

	public static void t(String component, String... messagePieces) {

		log (SystemClock.uptimeMillis() + "> " + component, messagePieces);
	}
}
