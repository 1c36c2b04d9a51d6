/*
 * Static helpers for the login and picture screens. One static timestamp throttles taps for every
 * caller. Keyboard hiding works through an activity's window token. Brightness is read from the
 * system settings, and picture decode options come from a two-pass decode. Call isFastDoubleClick
 * once per tap, because each accepted call moves the window forward.
 */
package com.eldero.android.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Click helpers: the double-click guard, the soft keyboard closed before a screen finishes, the
 * system brightness and the decode options of a local picture.
 */
public class ClickUtils {
    /** Taps closer together than this are taken as one. */
    private static final long FAST_CLICK_INTERVAL = 500;
    /** Longest side, in pixels, that getBitmapOptions lets a decoded picture keep. */
    private static final int MAX_DECODE_SIDE = 480;
    /**
     * Shared by all callers, and 0 means no tap has been accepted yet. elapsedRealtime counts from
     * boot, so wall-clock changes do not disturb the window.
     */
    private static long lastClickTime;

    /**
     * Called just before the given activity finishes (login screen back button, login success):
     * hides the soft keyboard that an input of that screen may still hold open.
     */
    public void addClick(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view's token still names this window, so the
            // keyboard is hidden anyway.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * True when the previous accepted tap was less than 500 ms ago; otherwise the tap is accepted
     * and its time remembered. The first tap is always accepted.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        // A rejected tap leaves lastClickTime alone, so the window is measured from the last
        // accepted tap. After a tap accepted at 10000, a tap at 10300 returns true and a tap at
        // 10600 (600 ms later) is accepted.
        if (lastClickTime != 0 && delta > 0 && delta < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * The system screen brightness (0-255), or 255 when the setting cannot be read.
     */
    public static int getScreenBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting gives the full-brightness value.
            return 255;
        }
    }

    /**
     * Decode options for the picture at path: a power-of-two sample size that brings its longest
     * side down to at most 480 px, so an avatar photo does not load at full camera size.
     */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass fills only outWidth and outHeight and allocates no pixels. An unreadable
        // file leaves them at -1, so the loop below never runs and sampleSize stays 1.
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // For a 4000x3000 picture, 4000, 2000, 1000 and 500 all exceed 480, so the loop stops at
        // 16 and the decode comes out at about 250x187.
        while (longest / sampleSize > MAX_DECODE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return options;
    }
}
