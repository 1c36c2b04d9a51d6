/*
 * Each test builds MainActivity and waits in openCenter for its tabs and the user center fragment.
 * It then taps rows through tap, tapped and open, and follows the started intents into activities
 * it builds itself. Login state lives in LoginRepository's static flag and stored user, both reset
 * before every test. storeUser sets a user without going through the form. Every tap moves the
 * shadow clock a second first. The last two tests call LoginResponseParser and FeedbackApi
 * directly, without any screen.
 */
package com.eldero.android.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.platform.utils.PrefsUtils;
import com.eldero.android.product.application.MyApplication;
import com.eldero.android.product.application.feedback.FeedbackApi;
import com.eldero.android.product.application.opinion.OpinionEntity;
import com.eldero.android.product.application.control.activity.*;
import com.eldero.android.product.application.control.menu.UserCenterFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.favorite.FavoriteStore;
import com.eldero.android.product.base.favorite.activity.FavoriteListActivity;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.offlineDownLoad.activity.OfflineMyList;
import com.eldero.android.product.base.user.activity.JnzwfwLoginActivity;
import com.eldero.android.product.base.user.model.LoginRepository;
import com.eldero.android.product.base.user.model.LoginResponseParser;
import com.eldero.android.product.base.user.model.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The user center (home tab 我的, column 710) tapped as a user would, against stubs/server; the login and feedback list answers' parsing. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * End of the page URL the affairs row opens once logged in. Its query holds the same field
     * values that storeUser saves and the login test stores.
     */
    private static final String AFFAIRS = "files/page.html?loginname=zhangsan&realname=张三&uuid=user-zhangsan&usertype=1";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private UserCenterFragment center;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // loggedIn is static, so it is cleared before each test along with the stored user.
        LoginRepository.loggedIn = false;
        new LoginRepository(app, null).clearUserInfo("1"); // the database outlives a test in one JVM
    }

    @After
    public void settle() throws Exception {
        TestSupport.settle();
    }

    private void openCenter() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.tabbar_lin);
        // the first tab's list binds NetworkStateService: let it, so none of it spills into the next test
        assertTrue(TestSupport.waitFor(() -> tabs.getChildCount() > 3 && !shadowOf(main.getApplication()).getBoundServiceConnections().isEmpty()));
        // Child 3 of the tab bar opens the user center.
        tabs.getChildAt(3).performClick();
        // Every poll searches the fragments and keeps one only once its view exists. Tests that
        // rebuild the activity set center to null first; otherwise the old fragment would end the
        // wait at once.
        assertTrue(TestSupport.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                center = f instanceof UserCenterFragment && f.getView() != null ? (UserCenterFragment) f : center;
            }
            return center != null;
        }));
    }

    /**
     * Stores a user straight through LoginRepository, skipping the login form, with the field
     * values AFFAIRS expects.
     */
    private void storeUser() {
        UserInfo user = new UserInfo();
        user.setLoginName("zhangsan");
        user.setRealName("张三");
        user.setUuid("user-zhangsan");
        user.setType("1");
        new LoginRepository(app, null).saveUserInfo(user);
    }

    /**
     * Each tap first moves the shadow clock a second, so a repeat-click window left by the
     * previous tap does not drop it.
     */
    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void click(ListView list) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Clicks row 0 with no row view.
        list.performItemClick(null, 0, 0);
    }

    private String text(int id) {
        return ((TextView) center.getView().findViewById(id)).getText().toString();
    }

    /** Taps a center row until it starts something (links wait for column 710's entries). */
    private Intent tapped(int id, Class<?> type) throws Exception {
        // Tapping again on each poll is harmless because the loop stops at the first started
        // activity. The class check then fails if the row opened something else.
        Intent[] started = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> {
            tap(center.getView().findViewById(id));
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
        }));
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private <T extends Activity> T open(int id, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, tapped(id, type)).setup().get();
    }

    private void assertLink(int id, String url) throws Exception {
        assertTrue(tapped(id, TitleWebview.class).getStringExtra("webviewurl").endsWith(url));
    }

    /**
     * findViewsWithText matches case-insensitively by containment, not only on the whole text.
     * Returns the first match, or null.
     */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Fills the form of tab 0 (citizen) or 1 (legal person) and taps 登录. */
    private static void login(JnzwfwLoginActivity login, int tab, String name, String password) {
        // The fragment manager holds both tab fragments. Only the one whose tabpos argument
        // matches gets the fields and the tap.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("tabpos") == tab) {
                ((EditText) f.getView().findViewById(R.id.et_username)).setText(name);
                ((EditText) f.getView().findViewById(R.id.et_password)).setText(password);
                tap(f.getView().findViewById(R.id.btn_login));
            }
        }
    }

    @Test
    public void login() throws Exception {
        openCenter();
        assertEquals("立即登录", text(R.id.home_right_user_name));
        JnzwfwLoginActivity login = open(R.id.user_avatar_linear, JnzwfwLoginActivity.class);
        // Empty fields are rejected on the screen with a toast naming what is missing: each tab's
        // account label first, then the password.
        login(login, 0, "", "");
        assertEquals("公民用户账号", ShadowToast.getTextOfLatestToast());
        login(login, 1, "", "");
        assertEquals("法人/其他组织账号", ShadowToast.getTextOfLatestToast());
        login(login, 0, "zhangsan", "");
        assertEquals("密码", ShadowToast.getTextOfLatestToast());
        // A wrong password brings back the server's refusal message. A valid citizen account tried
        // on the legal-person tab is refused for its user type, and the screen stays open.
        login(login, 0, "zhangsan", "bad");
        assertTrue(TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        login(login, 1, "zhangsan", "123456");
        assertTrue(TestSupport.waitFor(() -> "用户类型不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // the account pages open over https
        for (int id : new int[] {R.id.tv_forgetpassword, R.id.tv_register}) {
            tap(login.getSupportFragmentManager().getFragments().get(0).getView().findViewById(id));
            assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra("").startsWith("https://"));
        }
        // A correct citizen login finishes the login screen and stores the user as JSON under
        // userinfo in user_info.
        login(login, 0, "zhangsan", "123456");
        assertTrue(TestSupport.waitFor(login::isFinishing));
        JSONObject stored = new JSONObject(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("userinfo", ""));
        assertEquals("zhangsan 张三", stored.getString("loginname") + " " + stored.getString("realname"));
        // Pausing and resuming the main activity makes the center refresh from the stored user:
        // the real name shows and so does the logout button.
        controller.pause().resume();
        assertEquals("张三", text(R.id.home_right_user_name));
        assertEquals(View.VISIBLE, center.getView().findViewById(R.id.home_right_logout).getVisibility());
        // Once logged in, the affairs row opens its page directly with the user's fields.
        assertLink(R.id.home_right_myproject, AFFAIRS);
    }

    @Test
    public void logout() throws Exception {
        storeUser();
        // A subscription and an avatar path are planted to prove that logout clears them too.
        app.getSharedPreferences("subscribe_info", Context.MODE_PRIVATE).edit().putString("710", "1").commit();
        PrefsUtils.put(app, "productheadurl", "/sdcard/face.png");
        openCenter();
        tap(center.getView().findViewById(R.id.home_right_logout));
        // Logout asks for confirmation, and the confirm button is found by its text in the latest
        // dialog.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertNull(new LoginRepository(app, null).getUserInfo());
        assertTrue(app.getSharedPreferences("subscribe_info", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("", PrefsUtils.get(app, "productheadurl", ""));
        assertEquals("立即登录", text(R.id.home_right_user_name));
        assertEquals(View.GONE, center.getView().findViewById(R.id.home_right_logout).getVisibility());
    }

    @Test
    public void avatarFromAlbumOrCameraStaysAfterRestart() throws Exception {
        storeUser();
        openCenter();
        tap(center.getView().findViewById(R.id.home_right_user_avatar));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.album));
        // Choosing the album starts ACTION_PICK. Its result is a file URI to a 40 × 30 PNG written
        // into the cache directory.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Destroying and rebuilding the activity proves the picture is kept, not only shown. Width
        // 40 tells it apart from the camera picture's 50.
        controller.pause().stop().destroy();
        center = null;
        openCenter();
        ImageView avatar = (ImageView) center.getView().findViewById(R.id.home_right_user_avatar);
        assertEquals(40, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        tap(avatar);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.takephoto));
        Intent camera = shadowOf(main).getNextStartedActivity();
        // the camera, another app, writes its photo through the content URI it is handed
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, so the app must read the 50-pixel-wide JPEG from the
        // EXTRA_OUTPUT URI it handed out.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        center = null;
        openCenter();
        avatar = (ImageView) center.getView().findViewById(R.id.home_right_user_avatar);
        assertEquals(50, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void serviceLinks() throws Exception {
        openCenter();
        // The consultation and satisfaction rows open web pages without a login.
        assertLink(R.id.banshizixun_r1, "files/page.html?p=consult");
        assertLink(R.id.manyidu_r1, "files/page.html?p=satisfaction");
        // Logged out, the affairs row opens login first. After login, the login screen itself
        // starts the web page with the user's fields.
        JnzwfwLoginActivity login = open(R.id.home_right_myproject, JnzwfwLoginActivity.class);
        login(login, 0, "zhangsan", "123456");
        assertTrue(TestSupport.waitFor(login::isFinishing));
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(TitleWebview.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("").endsWith(AFFAIRS));
    }

    @Test
    public void messages() throws Exception {
        storeUser();
        openCenter();
        WrapFragmentActivity wrap = open(R.id.home_right_message, WrapFragmentActivity.class);
        // Messages open in the wrapper activity with type 7 and list the server's three entries.
        // Clicking row 0 must start an activity.
        assertEquals(7, wrap.getIntent().getIntExtra("type", 0));
        ListView list = (ListView) wrap.findViewById(R.id.content_rows);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
        click(list);
        assertNotNull(shadowOf(wrap).getNextStartedActivity());
    }

    @Test
    public void favourites() throws Exception {
        // The favourite is added straight to the static FavoriteStore and removed at the end,
        // because the store is shared between tests.
        FavoriteStore.add(InfoItem.fromJson(new JSONObject("{\"id\":\"20101\",\"title\":\"收藏的资讯\",\"infoType\":\"1\",\"listType\":\"1\"}")));
        openCenter();
        FavoriteListActivity favourites = open(R.id.home_right_myfavor, FavoriteListActivity.class);
        ListView list = (ListView) favourites.findViewById(R.id.content_rows);
        assertNotNull(find(list, "收藏的资讯"));
        click(list);
        assertNotNull(shadowOf(favourites).getNextStartedActivity());
        FavoriteStore.remove("20101");
    }

    @Test
    public void offlineFiles() throws Exception {
        openCenter();
        // An empty file in downloadDir must be listed by name and opened with ACTION_VIEW, which
        // for guide.txt has the type text/plain.
        new File(MyApplication.downloadDir).mkdirs();
        new FileOutputStream(new File(MyApplication.downloadDir, "guide.txt")).close();
        OfflineMyList offline = open(R.id.home_right_offlinedownload, OfflineMyList.class);
        ListView list = (ListView) offline.findViewById(R.id.content_rows);
        assertNotNull(find(list, "guide.txt"));
        click(list);
        Intent view = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void feedback() throws Exception {
        storeUser();
        openCenter();
        Opinion opinion = open(R.id.home_right_feedback, Opinion.class);
        View root = opinion.getWindow().getDecorView();
        // The server's existing feedback and its time must show. Sending with empty content is
        // refused by a toast, and the sent text must then appear on the screen.
        assertTrue(TestSupport.waitFor(() -> find(root, "建议增加夜间办事窗口。") != null && find(root, "2024-05-20 08:00:00") != null));
        tap(opinion.findViewById(R.id.opinion_send));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) opinion.findViewById(R.id.opinion_content)).setText("希望开通夜间预约");
        ((EditText) opinion.findViewById(R.id.opinion_contact)).setText("13800000001");
        tap(opinion.findViewById(R.id.opinion_send));
        assertTrue(TestSupport.waitFor(() -> find(root, "希望开通夜间预约") != null));
    }

    @Test
    public void settings() throws Exception {
        openCenter();
        // Only checks that the settings row starts SettingActivity and that it sets up.
        open(R.id.home_right_seeting, SettingActivity.class);
    }

    @Test
    public void loginAnswer() {
        // parse turns a login answer into a Bundle. On success it holds a UserInfo under
        // userInfoEntity and no message; on refusal it holds the message and no user; a non-JSON
        // answer gives null.
        LoginResponseParser parser = new LoginResponseParser(app);
        Bundle ok = parser.parse("{\"result\":\"true\",\"member\":{\"loginname\":\"shilikeji\",\"type\":\"2\","
                + "\"realname\":\"示例科技有限公司\",\"uuid\":\"user-shilikeji\"}}");
        UserInfo user = (UserInfo) ok.getSerializable("userInfoEntity");
        assertEquals("shilikeji", user.getLoginName());
        assertEquals("示例科技有限公司", user.getRealName());
        assertEquals("2", user.getType());
        assertEquals("user-shilikeji", user.getUuid());
        assertEquals("", ok.getString("message", ""));

        Bundle refused = parser.parse("{\"result\":\"false\",\"message\":\"用户名或密码错误\"}");
        assertEquals("用户名或密码错误", refused.getString("message"));
        assertNull(refused.getSerializable("userInfoEntity"));

        assertNull(parser.parse("<html>error</html>"));
    }

    @Test
    public void feedbackList() {
        final List<Message> got = new ArrayList<Message>();
        FeedbackApi api = new FeedbackApi(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the original is recycled once it has
                // been handled.
                got.add(Message.obtain(msg));
            }
        });
        // the list: absent or null fields stay null; a bad entry ends the list with those before it
        api.handleResponse("{\"infolist\":[{\"iid\":\"1\",\"content\":\"甲\",\"createtime\":\"2024-05-20 08:00:00\","
                + "\"loginname\":\"zhangsan\"},{\"iid\":\"2\",\"content\":null},5,{\"iid\":\"4\"}]}", FeedbackApi.LIST_TYPE);
        api.handleResponse("{}", FeedbackApi.LIST_TYPE);
        // The handler's two messages are delivered only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, got.size());
        List<OpinionEntity> list = (List<OpinionEntity>) got.get(0).obj;
        assertEquals(2, list.size());
        assertEquals("甲", list.get(0).getFeedback());
        assertEquals("2024-05-20 08:00:00", list.get(0).getCreateTimeText());
        assertEquals("zhangsan", list.get(0).getLoginName());
        assertNull(list.get(1).getFeedback());
        assertTrue(((List<OpinionEntity>) got.get(1).obj).isEmpty());
    }
}
