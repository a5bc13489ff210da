package com.galvetor.cm.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String msg) {
		show(context, msg, false);
	}

	/**
	 * longToast true shows the message for the long duration.
	 */
	public static void show(Context context, String msg, boolean longToast) {
		Toast.makeText(context, msg,
				longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
