/*
 * Passes each message straight to android.util.Log at info or error level.
 */
package com.galvetor.cm.utils;

import android.util.Log;

/**
 * Writes log lines.
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
