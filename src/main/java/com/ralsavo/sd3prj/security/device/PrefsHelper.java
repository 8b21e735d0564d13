package com.ralsavo.sd3prj.security.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavo.sd3prj.security.LCApplication;

/**
 * Settings by key in per-category preference files. Every value is kept as text, so a key may be
 * written as one type and read as another (a long written by putLong reads back with getString).
 */
public class PrefsHelper {

    private static SharedPreferences prefs(String category) {
        return LCApplication.getInstance().getAppContext().getSharedPreferences(category, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Object def, String category) {
        String value = prefs(category).getString(key, null);
        return value != null ? value : (def == null ? null : String.valueOf(def));
    }

    public static boolean getBoolean(String key, boolean def, String category) {
        String value = prefs(category).getString(key, null);
        return value != null ? Boolean.parseBoolean(value) : def;
    }

    public static long getLong(String key, long def, String category) {
        String value = prefs(category).getString(key, null);
        try {
            return value != null ? Long.parseLong(value) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void putString(String key, String value, String category) {
        prefs(category).edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, String category) {
        putString(key, String.valueOf(value), category);
    }

    public static void putLong(String key, long value, String category) {
        putString(key, String.valueOf(value), category);
    }

    public static void remove(String key, String category) {
        prefs(category).edit().remove(key).apply();
    }
}
