/*
 * Formats epoch milliseconds as a day or as minute-precision text, in the device's default time
 * zone.
 */
package com.eldero.android.platform.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Epoch millis as a day, e.g. "2016-04-16". */
    public static String formatDate(long millis) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not thread-safe. Locale.CHINA fixes the locale used for the digits.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** Epoch millis as a list row's time, e.g. "2016-04-16 09:05". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
