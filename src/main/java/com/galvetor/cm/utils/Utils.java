package com.galvetor.cm.utils;

import android.os.Handler;
import android.os.Looper;

public class Utils {

	/**
	 * Runs at once when called on the main thread, otherwise posts to it.
	 */
	public static void runOnUI(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
