package com.ds365.order.util;

import android.util.Log;

/**
 * Debug log under the tag "ds365"; silent unless that tag is loggable at DEBUG level.
 */
public class LogUtil {

	private static final String TAG = "ds365";

	public static void info(String msg) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
