/*
 * Runs the launcher in Robolectric with native graphics against the stub server, so drawing the
 * window gives real pixels. start waits for the bottom tab bar, gives the background loads a few
 * more seconds, then walks the view tree twice: once for the texts on screen and once for the
 * closed drawer. The texts go to standard output and the picture of the decor view to a PNG file.
 */
package com.eldero.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.product.application.control.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command (not part of the test run): starts stubs/server and the launcher,
 * waits for the home screen, prints the texts shown and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the stub server and binds NetworkStateService before the activity is built, as
        // the home screen's loads need both.
        TestSupport.startServer();
        // setup() creates, starts and resumes the activity, so the home screen is laid out when it
        // returns.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tabbar_lin);
        // Fails after the 15 seconds of waitFor if the tab bar never gets a child.
        assertTrue("home screen did not load", TestSupport.waitFor(() -> tabs.getChildCount() > 0));
        // The first tab's columns and their list follow the channels: give them a few seconds.
        final long settled = System.currentTimeMillis() + 4000;
        // The condition is false until the four seconds are over, so the main looper keeps being
        // idled all that time.
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        View root = activity.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        List<String> menu = new ArrayList<>();
        // On-screen texts only, so a neighbouring pager page or hidden view adds nothing.
        collect(root, shown, true);
        // The drawer is closed and so not shown; shownOnly is false to read its texts anyway.
        collect(activity.findViewById(R.id.left_menu_frame), menu, false);
        System.out.println("Home screen texts: " + shown);
        System.out.println("Left menu (drawer) texts: " + menu);
        // Sized to the decor view's laid-out width and height, which follow the
        // w400dp-h720dp-xhdpi qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under target relative to the working directory; the absolute path is printed
        // after writing.
        File png = new File("target/home-screen.png").getAbsoluteFile();
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Walks the tree depth first, adding texts in layout order; when shownOnly is set, a view that
     * is hidden or wholly clipped is skipped together with all its children.
     */
    private static void collect(View view, List<String> texts, boolean shownOnly) {
        // Shown: visible and at least partly on the screen (not a pager's neighbouring page).
        if (view == null || (shownOnly && !(view.isShown() && view.getGlobalVisibleRect(new Rect())))) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, shownOnly);
            }
        }
    }
}
