/*
 * Sends messages to logcat, and appendLog also appends a timestamped line to a file in the app's
 * files directory, skipping the file whenever the application instance is null.
 */
package com.fenvario.mobile.utility;

import android.util.Log;

import com.fenvario.mobile.MosaicApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat wrapper; appendLog also keeps the service traffic in a log file of the app's files
 * folder.
 */
public class AndroidLog {
	public static final String LOG_FILE = "MemberConnect.log";

	public static void e(String tag, String msg) {
		// Concatenating with "" turns a null msg into the text "null".
		Log.e(tag, "" + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	/**
	 * Synchronized so lines from concurrent callers are not interleaved in the file.
	 */
	public static synchronized void appendLog(String tag, String msg) {
		d(tag, msg);
		if (MosaicApplication.getInstance() == null)
			return;
		try {
			// True opens the file in append mode, so earlier entries stay and it grows with each
			// call.
			FileWriter writer = new FileWriter(new File(MosaicApplication.getInstance().getFilesDir(), LOG_FILE), true);
			// Locale.US keeps the timestamp's digits in ASCII whatever the device locale.
			writer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
					.append(' ').append(tag).append(": ").append(msg).append('\n');
			writer.close();
		} catch (Exception e) {
			// A failed write only reaches logcat and never the caller.
			Log.e(tag, "" + e.getMessage());
		}
	}
}
