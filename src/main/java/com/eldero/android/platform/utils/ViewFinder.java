/*
 * A generic findViewById whose cast is driven by the caller's variable type.
 */
package com.eldero.android.platform.utils;

import android.view.View;

public class ViewFinder {

    /** The view with the given id under parent, typed as the caller's variable. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment. A missing id gives null.
        return (T) parent.findViewById(id);
    }
}
