package com.eldero.android.platform.thirdgit.materialdialogs;

/** Colours of a MaterialDialog: dark text on white, or light text on dark grey. */
public enum Theme {
    LIGHT, DARK
}
