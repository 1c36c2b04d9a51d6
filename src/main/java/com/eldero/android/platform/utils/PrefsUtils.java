/*
 * Reads and writes single values in one private preferences file, choosing the typed accessor at
 * runtime from the value's class.
 */
package com.eldero.android.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's "config_info" preferences (the file the rest of the app reads
 * directly). The type of the default value, or of the value stored, picks the accessor.
 */
public class PrefsUtils {
    public static final String FILE_NAME = "config_info";

    /**
     * The stored value of key, of the same type as defaultValue (String, Integer or Boolean), or defaultValue when nothing is stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Any other default type, such as Long, falls through to the string accessor, so the
        // result is its text rather than the default's type.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        // With a null default, a missing key gives null.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * Stores value under key with the accessor of its type; any other object is stored as its
     * text.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes before returning, and its success flag is ignored.
        editor.commit();
    }
}
