/*
 * A lazily created singleton that holds the last toast, so each showToast can cancel it before
 * showing the next.
 */
package com.eldero.android.platform.widget;

import android.content.Context;
import android.widget.Toast;

/** Shows one short toast at a time: a new message replaces the one still on screen. */
public class ToastManager {
    private static ToastManager instance;
    private Toast toast;

    private ToastManager() {
    }

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void showToast(String text, Context context) {
        if (toast != null) {
            // Cancelling the previous toast keeps toasts from queueing one after another.
            toast.cancel();
        }
        // The application context keeps the toast from holding an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
