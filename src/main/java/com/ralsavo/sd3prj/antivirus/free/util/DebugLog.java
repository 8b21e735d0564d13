package com.ralsavo.sd3prj.antivirus.free.util;

import android.util.Log;

/**
 * Log lines of the antivirus under the tag "Sentinel Scanner".
 */
public class DebugLog {

	public static void debug(String message) {
		Log.d("Sentinel Scanner", message);
	}

	public static void info(String message) {
		Log.i("Sentinel Scanner", message);
	}
}
