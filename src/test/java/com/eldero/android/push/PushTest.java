/*
 * Checks push handling from both ends. First, registration at application start, undoing it with
 * the settings switch, and keeping that choice across a restart. Second, notification-click
 * broadcasts, which must open a pushed info item only when the custom content carries an id and
 * push is on. Registration state is read from the token in tpush_stub and from the flags in
 * config_info. Clicks are sent as the push library's feedback broadcast, and the started activity
 * is read back from the application's shadow.
 */
package com.eldero.android.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.product.application.control.activity.SettingActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.info.model.InfoItem;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private SharedPreferences config;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        config = app.getSharedPreferences("config_info", Context.MODE_PRIVATE);
    }

    /**
     * Null while not registered; registering stores a token here.
     */
    private String token() {
        return app.getSharedPreferences("tpush_stub", Context.MODE_PRIVATE).getString("token", null);
    }

    @Test
    public void startRegistersAndSettingsSwitchUnregisters() throws Exception {
        // MyApplication's start registered through the stand-in (push never set = on).
        assertTrue(TestSupport.waitFor(() -> config.getBoolean("issuccess", false)));
        assertNotNull(token());
        assertTrue(config.getBoolean("issetting_pushopen", false));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox push = (CheckBox) setting.findViewById(R.id.setting_push_switch);
        assertTrue(push.isChecked());
        push.performClick();
        // Idling the main looper runs anything the click posted before the checks.
        ShadowLooper.idleMainLooper();
        assertNull(token());
        assertFalse(config.getBoolean("issuccess", true));
        assertFalse(config.getBoolean("issetting_pushopen", true));

        // The next start keeps the choice: push stays off and nothing registers.
        app.onCreate();
        ShadowLooper.idleMainLooper();
        assertNull(token());
        assertFalse(config.getBoolean("issetting_pushopen", true));
    }

    private void click(String customContent) {
        // Builds the broadcast the push receiver gets for a tapped notification: the clicked
        // feedback type, action type 0 and the JSON custom content.
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.TYPE_NOTIFACTION_CLICKED)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private String openedId() throws Exception {
        final Intent[] started = new Intent[1];
        // Polls the started-activity queue. The assignment inside the lambda keeps the intent that
        // ended the wait.
        assertTrue(TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(WrapFragmentActivity.class.getName(), started[0].getComponent().getClassName());
        // The activity is started from the application, not from an activity, so the intent must
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The opened item arrives as a serialized InfoItem under listEntity inside the bundle
        // extra.
        return ((InfoItem) started[0].getBundleExtra("bundle").getSerializable("listEntity")).getId();
    }

    @Test
    public void clickOnPushedInfoOpensIt() throws Exception {
        click("{\"id\":\"20112\"}");
        assertEquals("20112", openedId());
    }

    @Test
    public void clickWithoutIdMalformedOrPushOffOpensNothing() throws Exception {
        // Three clicks that must open nothing: content without an id, truncated JSON, and a valid
        // id while push is switched off.
        click("{\"title\":\"20112\"}");
        click("{\"id\":");
        config.edit().putBoolean("issetting_pushopen", false).commit();
        click("{\"id\":\"20111\"}");
        // A good click afterwards is the only one that opens.
        config.edit().putBoolean("issetting_pushopen", true).commit();
        click("{\"id\":\"20110\"}");
        assertEquals("20110", openedId());
        // getNextStartedActivity removes intents from the queue, so null here proves that none of
        // the earlier clicks started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
