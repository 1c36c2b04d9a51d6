/*
 * Checks that the launcher builds its bottom tab bar from the stub server's channels and puts
 * LeftMenuFragment into the drawer frame. firstText reads a tab's label by taking the first
 * TextView found in it.
 */
package com.eldero.android;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.product.application.control.activity.MainActivity;
import com.eldero.android.product.application.control.menu.LeftMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // startServer only starts the server on the first call in the JVM; later calls rebind the
        // service and reset the shared state.
        TestSupport.startServer();
    }

    @Test
    public void launcherShowsTheServersChannelsAsHomeTabsAndTheMenuInItsDrawer() throws Exception {
        // The tabs come from the server's answer, so they appear only after the looper has been
        // idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tabbar_lin);
        // Waits for exactly five tabs: four channels and the "more" tab.
        assertTrue(TestSupport.waitFor(() -> tabs.getChildCount() == 5));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(firstText(tabs.getChildAt(i)));
        }
        // stubs/server/data.json lists 15 channels: the first four get tabs, the rest go under "more".
        assertEquals(Arrays.asList("要闻", "服务", "特色", "我的", "更多"), names);
        // The drawer's fragment is in place as soon as setup returns; no wait is needed.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame) instanceof LeftMenuFragment);
    }

    /**
     * Depth first, so the first TextView wins even if its text is empty.
     */
    private static String firstText(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        // A view with no TextView anywhere below it gives null.
        return null;
    }
}
