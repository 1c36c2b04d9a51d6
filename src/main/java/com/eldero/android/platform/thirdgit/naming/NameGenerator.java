/*
 * Builds timestamp names; two calls in the same millisecond return the same name.
 */
package com.eldero.android.platform.thirdgit.naming;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names for files the app saves. */
public class NameGenerator {

    /** A name from the current time to the millisecond, e.g. "20160416090512345". */
    public static String generate() {
        // Locale.US keeps the digits ASCII; the device's default time zone applies.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
