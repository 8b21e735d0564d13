/*
 * Wraps SharedPreferences: each call opens the named file in private mode and reads or writes one
 * key. Writes use commit, so they reach disk before returning and block the calling thread
 * meanwhile.
 */
package com.ralsavo.sd3prj.antivirus.free.util;

import android.content.Context;

/**
 * Reads and writes one key of a named preference file.
 */
public class PreferenceHelper {

	public static String getString(Context context, String key, String defValue, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value, String file) {
		// commit rather than apply, so a read right after sees the value on disk; the boolean
		// result is dropped.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value, String file) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/** A missing key reads as 0. */
	public static int getInt(Context context, String key, String file) {
		// With 0 as the default, a stored 0 and a missing key read the same.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
	}
}
