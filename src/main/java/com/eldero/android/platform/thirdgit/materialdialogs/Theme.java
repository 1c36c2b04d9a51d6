/*
 * Value passed to MaterialDialog.Builder.theme; LIGHT is the only one.
 */
package com.eldero.android.platform.thirdgit.materialdialogs;

/** Colours of a MaterialDialog: dark text on white. */
public enum Theme {
    LIGHT
}
