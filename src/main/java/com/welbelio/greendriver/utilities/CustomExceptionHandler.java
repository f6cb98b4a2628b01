/*
 * Handles uncaught exceptions. When the DEVPREF_LOG_EXCEPTIONS preference is on, it writes the
 * stack trace to a file on external storage and to OTSLog, then closes OTSLog. In every case it
 * then passes the exception on to the handler that was the default when it was constructed.
 */
package com.welbelio.greendriver.utilities;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;

import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;
    private Activity context;

    public CustomExceptionHandler(Activity context) {
        this.context = context;
        // This is captured at construction, so the object must be built before it is installed as
        // the default; built afterwards, it would capture itself and call itself again.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {
    	if (Preferences.getBoolean(context,
    			context.getString(R.string.DEVPREF_LOG_EXCEPTIONS),
    			false)) {
	        final Writer result = new StringWriter();
	        final PrintWriter printWriter = new PrintWriter(result);
	        e.printStackTrace(printWriter);
	        final String stacktrace = result.toString();
	        printWriter.close();
	        // The file name uses uptime in milliseconds, e.g. "GDLOG 123456.txt", so crashes at
	        // different uptimes within one boot go to separate files.
	        writeToFile(stacktrace, "GDLOG " + SystemClock.uptimeMillis() + ".txt");
	        
	        OTSLog.log("Exception Received", stacktrace);
	        OTSLog.shutDown(Main.instance);
    	}

        defaultUEH.uncaughtException(t, e);
    }

    private void writeToFile(String stacktrace, String filename) {
        try {
            File root = Environment.getExternalStorageDirectory();
            BufferedWriter bos = new BufferedWriter(new FileWriter(root + "/" + filename));
            bos.write(Util.currentTimeString() + "\n");
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        }
        catch (Exception ce) {

            // Ignore
        }
    }
}
