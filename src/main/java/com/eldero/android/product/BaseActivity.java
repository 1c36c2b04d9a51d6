/*
 * Any activity that extends this class puts itself in the static currentActivity during onCreate,
 * so other code can reach the newest screen without being passed a Context.
 */
package com.eldero.android.product;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Activity that records itself as the app's current screen when created. */
public class BaseActivity extends FragmentActivity {
    /** The screen created last (also set by WrapFragmentActivity). */
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate and never cleared here, so the field keeps naming the
        // last created screen after that screen finishes.
        currentActivity = this;
    }
}
