/*
 * Logs under one tag and installs a crash reporter. setCrashReporter puts a new default
 * uncaught-exception handler in front of whichever one was set before. That handler sends the
 * stack trace as a UTF-8 POST body through report, then passes the exception on to the earlier
 * handler.
 */
package com.teltavel.engine;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The engine's log, and the crash reporter that posts uncaught exceptions to a url.
 */
public class ModLog {

	private static final String TAG = "Mod";

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void e(String message, Exception e) {
		Log.e(TAG, message, e);
	}

	/**
	 * From now on an uncaught exception's stack trace is posted to url, off the main thread and
	 * waited for, before the handler that was there before runs.
	 */
	public static void setCrashReporter(final String url) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable ex) {
				final StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				// The request runs on a separate thread, because the crashing thread may be the
				// main thread, where Android rejects network calls. join holds the crashing thread
				// until report returns, so the earlier handler only runs after the attempt.
				Thread sender = new Thread(new Runnable() {
					public void run() {
						report(url, trace.toString());
					}
				});
				sender.start();
				try {
					sender.join();
				} catch (InterruptedException e) {
				}
				if (previous != null) {
					previous.uncaughtException(t, ex);
				}
			}
		});
	}

	private static void report(String url, String trace) {
		try {
			HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(trace.getBytes("UTF-8"));
			out.close();
			// Reading the response code makes the request complete; the response body is never
			// read.
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			// A failed report is only logged, so the earlier handler still runs.
			e("ModLog crash report failed", e);
		}
	}

}
