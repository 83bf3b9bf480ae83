package com.brivibex.chart.util;

import android.util.Log;

/**
 * This class will show/hide the debug statements if we enable the logging or not.
 */
public class DebugLog {
	private static final String TAG = "MSF_CHART";

	/**
	 * Logging is off by default; until this is set true both methods do nothing.
	 */
	public static boolean enabled = false;
	
	public static void error(String message) {
		if (enabled) {
			Log.e(TAG, message);
		}
	}
	
	public static void debug(String message) {
		if (enabled) {
			Log.d(TAG, message);
		}
	}
}
