/*
 * Drives the home screen's side drawer under Robolectric and checks what each drawer row opens or
 * shows: the cache size and its clearing, the guide pages, the about screen, the settings switches
 * and the update check. start() must run before tap(), because tap looks up views in the activity
 * that start() builds and opens the drawer on. The tests share preferences, the static
 * AppConfig.SERVER_URL and the server's data. The one test that changes the URL and the data puts
 * them back in a finally block, so later tests see the defaults.
 */
package com.eldero.android.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.product.application.control.activity.AboutUs;
import com.eldero.android.product.application.control.activity.HelpGuidActivity;
import com.eldero.android.product.application.control.activity.MainActivity;
import com.eldero.android.product.application.control.activity.SettingActivity;
import com.eldero.android.product.application.feedback.CacheManager;
import com.eldero.android.product.base.update.UpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

    /**
     * Set only by start(). It stays null until then, so calling tap() first would throw.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before every test so that requests from the activities under test have a server
        // to answer them.
        TestSupport.startServer();
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the drawer is opened on the START edge.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
    }

    /**
     * A tap 1 s after a ClickUtils check (its 500 ms window is static and outlives an earlier test's
     * clock) and 300 ms of real time after the last (xUtils' @Event drops quicker clicks).
     */
    private void tap(int id) throws InterruptedException {
        Thread.sleep(300);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(id).performClick();
    }

    @Test
    public void cacheSizeShownClearedBehindProgressThenEmpty() throws Exception {
        // Data saving on: the home screen's lists add no pictures to the cache while it is measured.
        RuntimeEnvironment.getApplication().getSharedPreferences("config_info", Context.MODE_PRIVATE)
                .edit().putBoolean("issetting_saveflowopen", true).commit();
        // 3 × 1024 bytes in the image directory plus 1024 in the data directory make 4096 bytes,
        // which the drawer must show as 4.00KB. Both directories count toward the size.
        Files.write(new File(AppConfig.imageDir, "a.png").toPath(), new byte[3 * 1024]);
        Files.write(new File(AppConfig.dataDir, "b.txt").toPath(), new byte[1024]);
        start();
        TextView size = (TextView) main.findViewById(R.id.cache_size);
        // The size text appears only after measuring finishes, so the test waits for it instead of
        // reading it once.
        assertTrue(TestSupport.waitFor(() -> "4.00KB".equals(size.getText().toString())));
        tap(R.id.qingkonghuancun);
        // The first tap shows a progress dialog while clearing runs, and the dialog must be
        // showing right after the tap.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Clearing is done when the dialog is dismissed and the size text is emptied, not set to
        // 0.00KB.
        assertTrue(TestSupport.waitFor(() -> !progress.isShowing() && size.getText().length() == 0));
        assertFalse(new File(AppConfig.imageDir, "a.png").exists());
        // A second tap, with the cache already empty, shows the cache-cleared toast.
        tap(R.id.qingkonghuancun);
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
    }

    /** Megabytes with two decimals and thousands grouping (a sparse file of 1234.5 MB). */
    @Test
    public void cacheSizeTextInMegabytes() throws Exception {
        // setLength makes a sparse file, so no data is actually written. 1234.5 × 1024 × 1024 =
        // 1,294,467,072 bytes, which divided back by 1024² reads as 1,234.50MB with a comma
        // grouping the thousands.
        try (RandomAccessFile file = new RandomAccessFile(new File(AppConfig.tempDir, "big"), "rw")) {
            file.setLength((long) (1234.5 * 1024 * 1024));
        }
        // A one-element array lets the anonymous handler pass the message text back to the test.
        final String[] text = new String[1];
        // measureCacheSize reports through this handler, with the formatted size text as the
        // message's obj.
        new CacheManager(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                text[0] = (String) msg.obj;
            }
        }).measureCacheSize();
        assertTrue(TestSupport.waitFor(() -> text[0] != null));
        // The file is deleted before the assertion, so a failing check still leaves no
        // gigabyte-sized file for later tests.
        new File(AppConfig.tempDir, "big").delete();
        assertEquals("1,234.50MB", text[0]);
    }

    @Test
    public void guidePagesCloseFromTheLast() throws Exception {
        start();
        tap(R.id.xinshouyindao);
        // The drawer row only fires an intent, so the guide activity is built from that intent by
        // hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        HelpGuidActivity guide = Robolectric.buildActivity(HelpGuidActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.help_guid_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps straight to the last of the three pages without animation. Idling the main looper
        // then lets the pager lay out the pages around it.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps only nearby pages as children, so the loop checks whichever exist. The
        // start button must be visible exactly on the page indexed 3/3 and hidden on the others.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView index = (TextView) page.findViewById(R.id.help_guid_page_index);
            boolean last = "3/3".equals(index.getText().toString());
            assertEquals(last, page.findViewById(R.id.help_guid_page_start).getVisibility() == View.VISIBLE);
            if (last) {
                page.findViewById(R.id.help_guid_page_start).performClick();
            }
        }
        // Tapping start on the last page finishes the guide activity.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        start();
        tap(R.id.guanyuwomen);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
        assertEquals(main.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_us_name)).getText().toString());
        // The name must equal the app_name resource, and the version line is compared as one whole
        // string, prefix included.
        assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.about_us_version)).getText().toString());
    }

    @Test
    public void settingsSwitchPushAndSaveFlow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences config = app.getSharedPreferences("config_info", Context.MODE_PRIVATE);
        // Push registration keeps its token in this file: a token means registered, no token means
        // unregistered.
        SharedPreferences push = app.getSharedPreferences("tpush_stub", Context.MODE_PRIVATE);
        start();
        // Registration runs at start without waiting for the screen, so the test waits for a token
        // before opening settings.
        assertTrue(TestSupport.waitFor(() -> push.getString("token", null) != null));
        tap(R.id.shezhi);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        CheckBox pushSwitch = (CheckBox) setting.findViewById(R.id.setting_push_switch);
        CheckBox saveFlow = (CheckBox) setting.findViewById(R.id.setting_saveflow_switch);
        // With issetting_pushopen never set, push starts checked and data saving starts unchecked.
        assertTrue(pushSwitch.isChecked());
        assertFalse(saveFlow.isChecked());

        // Unchecking push must both drop the token and store false. Each read's default is the
        // opposite value, so a missing key fails the check.
        pushSwitch.performClick();
        assertTrue(TestSupport.waitFor(() -> push.getString("token", null) == null));
        assertFalse(config.getBoolean("issetting_pushopen", true));
        // Checking push again must register anew, store true and leave the box checked.
        pushSwitch.performClick();
        assertTrue(TestSupport.waitFor(() -> push.getString("token", null) != null));
        assertTrue(config.getBoolean("issetting_pushopen", false));
        assertTrue(pushSwitch.isChecked());

        // The data-saving switch writes its state straight into config_info.
        saveFlow.performClick();
        assertTrue(config.getBoolean("issetting_saveflowopen", false));
    }

    @Test
    public void updateOffersNewerVersionToTheSystem() throws Exception {
        start();
        tap(R.id.banbengengxin);
        // A waiting dialog shows while the version is fetched, and it is gone once the offer
        // dialog appears.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertFalse(wait.isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the offer must start an ACTION_VIEW intent for the apk on the server. Idling
        // the looper lets the work the click posted run first.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppConfig.SERVER_URL + "files/app-1.1.apk", view.getDataString());
    }

    @Test
    public void updateSaysUpToDateOrFailed() throws Exception {
        // The server's data lists versionCode 2. Lowering it to 1 makes the check report up to
        // date. editData returns the previous data, which the finally block writes back.
        String original = TestSupport.editData("\"versionCode\":2", "\"versionCode\":1");
        String server = AppConfig.SERVER_URL;
        try {
            start();
            tap(R.id.banbengengxin);
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(TestSupport.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(wait.isShowing());
            // The second check targets port 1 on the loopback address, where nothing is expected
            // to listen, so it must fail. SERVER_URL is static and is restored in finally.
            AppConfig.SERVER_URL = "http://127.0.0.1:1/";
            tap(R.id.banbengengxin);
            Dialog wait2 = ShadowDialog.getLatestDialog();
            assertTrue(TestSupport.waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(wait2.isShowing());
            // Neither outcome may open an update offer.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            AppConfig.SERVER_URL = server;
            TestSupport.writeData(original);
        }
    }

    @Test
    public void newerOnlyAboveTheAppsVersionCode() {
        // isNewer holds only when the first code is strictly above the second: 2 over 1 is newer,
        // while 1 over 1 and 1 over 2 are not.
        assertTrue(UpdateChecker.isNewer(2, 1));
        assertFalse(UpdateChecker.isNewer(1, 1));
        assertFalse(UpdateChecker.isNewer(1, 2));
    }
}
