package com.ralsavo.sd3prj.security.database;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * Stores an Integer list as one JSON text value and reads it back.
 */
class IntegerListConverter {

    /**
     * Convert integer list to json string.
     *
     * @param list List of integer waited to be converted into json string
     * @return String in json format
     */
    public static String toJson(List<Integer> list) {
        // A null or empty list becomes null, so reading it back gives null and never an empty
        // list.
        if (list == null || list.size() == 0)
            return null;

        return new Gson().toJson(list);
    }

    /**
     * Convert json format string into integer list.
     *
     * @param str json format string waited to be converted into integer list
     * @return List<Integer> be converted form string input
     */
    public static List<Integer> fromJson(String str) {
        if (TextUtils.isEmpty(str))
            return null;

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove elements.
        return Arrays.asList(new Gson().fromJson(str, Integer[].class));
    }

}
