package com.galvetor.cm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one private preferences file of the app.
 */
public class SharePreferenceUtil {
	private static final String NAME = "cloud_memoratanbum";

	public static void writeKeyValue(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Answers "" when nothing is stored under the key.
	 */
	public static String readValueByKey(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
