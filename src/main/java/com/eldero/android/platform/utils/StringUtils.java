package com.eldero.android.platform.utils;

/**
 * Emptiness test over any CharSequence.
 */
public class StringUtils {

    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence text) {
        // Only the length is checked, so " " counts as not empty.
        return text == null || text.length() == 0;
    }
}
