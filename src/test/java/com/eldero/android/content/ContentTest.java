/*
 * Drives the content screens under Robolectric against the stub server started before each test.
 * Items come either from the server by id (info) or from inline JSON (item), and most screens are
 * opened along both routes: as the activity named by ContentRouter.createIntent, and as the
 * fragment from ContentRouter.createFragment inside WrapFragmentActivity. Loading is asynchronous,
 * so checks poll a view condition with TestSupport.waitFor. The last two tests go below the UI:
 * CommentResponseParser reports to a main-looper Handler, and ChooseImagePlugin's upload task gets
 * raw answers directly. AppConstants.USE_INTENT_JUMP is a static switch shared across tests, and
 * one test flips it and sets it back.
 */
package com.eldero.android.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.widget.ImageChooseDialog;
import com.eldero.android.product.application.MyApplication;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.comment.reply.CommentItem;
import com.eldero.android.product.base.comment.reply.CommentResponseParser;
import com.eldero.android.product.base.favorite.activity.FavoriteListActivity;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;
import com.eldero.android.product.base.jssdk.camera.ChooseImagePlugin;
import com.eldero.android.product.base.jssdk.intent.NoTitleWebview;
import com.eldero.android.product.config.AppConstants;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each ContentRouter target, the routing rules, the comment and upload answers. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * The Robolectric application context, used wherever a Context is needed that no built
     * activity supplies.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test reads items, files or upload answers from AppConfig.SERVER_URL, so the stub
        // server is started before each one.
        TestSupport.startServer();
    }

    static InfoItem item(String json) throws Exception {
        // Lets a test give only the fields a routing rule reads, with no server round trip; for
        // example {"infoType":"6"} is a video with no url.
        return InfoItem.fromJson(new JSONObject(json));
    }

    static InfoItem info(String id) throws Exception {
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // response body as one token; the item is then read from its "data" object.
        String answer = new Scanner(new URL(AppConfig.SERVER_URL + "info?id=" + id).openStream(), "UTF-8").useDelimiter("\\A").next();
        return InfoItem.fromJson(new JSONObject(answer).getJSONObject("data"));
    }

    /** A list row's tap: what ContentRouter.createIntent starts (the column allows comments). */
    @SuppressWarnings("unchecked")
    private FragmentActivity row(InfoItem item) throws Exception {
        // The component class named by the returned Intent is built with that same Intent and run
        // through setup, so the screen reads the extras a real tap would give it; the trailing 1
        // is the flag the method comment calls the column allowing comments.
        Intent intent = ContentRouter.createIntent(app, item, "", "", 1);
        return Robolectric.buildActivity((Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** A pushed item: ContentRouter.createFragment added to WrapFragmentActivity as its handler does. */
    private FragmentActivity pushed(InfoItem item) {
        WrapFragmentActivity a = Robolectric.buildActivity(WrapFragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found as soon as this
        // method returns.
        a.getSupportFragmentManager().beginTransaction().add(R.id.main_fram, ContentRouter.createFragment(a, item, "", "")).commitNow();
        return a;
    }

    /** Opened from a list row and as a pushed item. */
    private FragmentActivity[] both(InfoItem item) throws Exception {
        // Tests loop over both activities, so every assertion must hold for the row route and the
        // pushed route alike.
        return new FragmentActivity[] {row(item), pushed(item)};
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void articleShowsTheServersDetailAndReturnsTheReadItem() throws Exception {
        for (FragmentActivity a : both(item("{\"id\":\"20112\",\"infoType\":\"1\"}"))) {
            // The title arrives from the server after setup, so it is polled; the fields below are
            // checked only after it shows.
            assertTrue(TestSupport.waitFor(() -> text(a, R.id.content_title).contains("一网通办")));
            assertEquals("政务服务中心", text(a, R.id.content_source));
            assertTrue(text(a, R.id.content_body).startsWith("为进一步方便群众办事"));
            // Both routes set result code 33 with a "readok" result and the item marked read in
            // "listEntity", so the opener can mark that row read.
            assertEquals(33, shadowOf(a).getResultCode());
            assertEquals("readok", shadowOf(a).getResultIntent().getStringExtra("result"));
            assertTrue(((InfoItem) shadowOf(a).getResultIntent().getSerializableExtra("listEntity")).isRead());
        }
    }

    @Test
    public void pictureSetShowsItsPicturesAndDownloadPageSavesTheFile() throws Exception {
        // Item 20106, opened as a pushed item, lays out one child view per picture in the picture
        // container: three here.
        assertEquals(3, ((ViewGroup) pushed(info("20106")).findViewById(R.id.content_pictures)).getChildCount());
        TextView button = row(info("20105")).findViewById(R.id.content_download);
        // Item 20105 is a download page; the click starts the download and the button text changes
        // once it is done, which is what the wait below polls for.
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> "已下载".contentEquals(button.getText())));
        // The saved file must match the served stub byte for byte, and it lands under
        // MyApplication.downloadDir with the served file's name.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/guide.txt").toPath()),
                Files.readAllBytes(new File(MyApplication.downloadDir, "guide.txt").toPath()));
    }

    @Test
    public void commentSentAppearsInTheListAndAnEmptyOneIsRefused() throws Exception {
        FragmentActivity a = row(info("20606"));
        ViewGroup list = a.findViewById(R.id.content_comment_list);
        // The "no comments" view becoming visible means the comment list has loaded empty, so
        // later children in the list can only come from the comment sent below.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.content_comment_none).getVisibility() == View.VISIBLE));
        // Sending with an empty input shows the toast checked next.
        a.findViewById(R.id.content_comment_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.content_comment_input)).setText("停车位再多些");
        a.findViewById(R.id.content_comment_send).performClick();
        // The list is refilled asynchronously after the send succeeds; exactly one row must
        // appear, holding the typed text.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1));
        assertEquals("停车位再多些", ((TextView) list.getChildAt(0).findViewById(R.id.content_comment_text)).getText().toString());
    }

    @Test
    public void favouriteToggleFillsAndEmptiesTheFavouritesList() throws Exception {
        FragmentActivity a = pushed(info("20112"));
        // The first click adds a favourite and the second removes it, so the expected count steps
        // from 1 down to 0.
        for (int count = 1; count >= 0; count--) {
            a.findViewById(R.id.content_favorite).performClick();
            // A new FavoriteListActivity is built after each click, so its adapter reads the
            // stored favourites afresh.
            ListView list = Robolectric.buildActivity(FavoriteListActivity.class).setup().get().findViewById(R.id.content_rows);
            assertEquals(count, list.getAdapter().getCount());
        }
    }

    @Test
    public void resourceDetailShowsTheServersDetail() throws Exception {
        // infoType 4 is a resource item; its title comes from the server, so it is polled on both
        // routes.
        for (FragmentActivity a : both(item("{\"id\":\"20602\",\"infoType\":\"4\"}"))) {
            assertTrue(TestSupport.waitFor(() -> "资源：政策文件汇编".equals(text(a, R.id.content_title))));
        }
    }

    @Test
    public void videoPlaysItsUrlAndNoUrlOpensNothing() throws Exception {
        InfoItem video = info("20504");
        for (FragmentActivity a : both(video)) {
            assertEquals(video.getTitle(), text(a, R.id.content_video_title));
            JCVideoPlayerStandard player = a.findViewById(R.id.content_video_player);
            // Clicking the player's control view adds the VideoView as its first child, and that
            // VideoView must be playing the item's url.
            player.controlView.performClick();
            assertEquals(video.getUrl(), shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
        }
        // An infoType 6 item with no url gets no Intent and shows a toast.
        assertNull(ContentRouter.createIntent(app, item("{\"infoType\":\"6\"}"), "", "", 0));
        assertEquals("没有视频地址", ShadowToast.getTextOfLatestToast());
        // The fragment route for the same item returns null too.
        assertNull(ContentRouter.createFragment(app, item("{\"infoType\":\"6\"}"), "", ""));
    }

    @Test
    public void mapAndLocationShowThePointAndHandItToTheMapApp() throws Exception {
        // These two ids are the two location types; each is opened along both routes.
        for (String id : new String[] {"20604", "20603"}) {
            InfoItem point = info(id);
            for (FragmentActivity a : both(point)) {
                assertEquals(point.getAddress(), text(a, R.id.content_map_address));
                // The location is "latitude,longitude", and the comma becomes the separator before
                // the longitude label; for example "31.2,121.4" gives "纬度：31.2  经度：121.4".
                assertEquals("纬度：" + point.getLocation().replace(",", "  经度："), text(a, R.id.content_map_coordinates));
                a.findViewById(R.id.content_map_open).performClick();
                Intent geo = shadowOf(a).getNextStartedActivity();
                // The map app gets a geo: URI centred on the point and querying it with a label in
                // brackets; only the part up to the opening bracket is checked.
                assertTrue(geo.getDataString().startsWith("geo:" + point.getLocation() + "?q=" + point.getLocation() + "("));
            }
        }
    }

    @Test
    public void linksAndWebPagesLoadTheirUrlOrShowTheirContent() throws Exception {
        InfoItem link = info("20605");
        for (FragmentActivity a : both(link)) {
            assertEquals(link.getTitle(), text(a, R.id.webview_title));
            assertEquals(View.VISIBLE, a.findViewById(R.id.webview_titlebar).getVisibility());
            // A link item shows its title bar and loads its url into the WebView.
            assertEquals(link.getUrl(), shadowOf((WebView) a.findViewById(R.id.webview_web)).getLastLoadedUrl());
        }
        Intent intent = new Intent(app, NoTitleWebview.class).putExtra("webviewurl", "http://x/").putExtra("webviewcontent", "<p>hi</p>");
        // NoTitleWebview is started directly, with both a url and a content extra.
        NoTitleWebview a = Robolectric.buildActivity(NoTitleWebview.class, intent).setup().get();
        // The title bar is hidden, and the content extra is loaded as data with a base URL rather
        // than by loading the url.
        assertEquals(View.GONE, a.findViewById(R.id.webview_titlebar).getVisibility());
        assertEquals("<p>hi</p>", shadowOf((WebView) a.findViewById(R.id.webview_web)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void photoTakenForAWebPageIsUploadedAndTheAnswerReachesThePage() throws Exception {
        FragmentActivity a = row(info("20605"));
        ((CordovaTitleFragment) a.getSupportFragmentManager().findFragmentById(R.id.webview_container))
                .exec("ChooseImage", "chooseImage", "[0.001,\"jssdk1.3\"]", "cb1"); // every photo is over this limit
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_camera).performClick();
        // The camera request is captured so its result can be delivered by hand below.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = ImageChooseDialog.photoFile;
        // The camera writes to ImageChooseDialog.photoFile, which must sit directly in
        // AppConfig.SAVE_DIR; SAVE_DIR ends with a slash and getParent does not.
        assertEquals(AppConfig.SAVE_DIR, photo.getParent() + "/");
        Files.copy(new File("stubs/server/files/red_middle.png").toPath(), photo.toPath());
        // Copying the png in place first stands for the camera's work; the result carries no data
        // Intent, so the plugin has to read the photo from photoFile.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        WebView web = a.findViewById(R.id.webview_web);
        // Compression, upload and the reply to the page happen off the test thread, so the first
        // JavaScript the WebView evaluates is polled for.
        assertTrue(TestSupport.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The script calls back with the callback id, a success flag and a JSON object.
        assertTrue(js, js.contains("(\"cb1\",true,{"));
        // The JSON is cut from the first '{' to the last '}' of the script.
        JSONObject answer = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertTrue(answer.getString("docid").startsWith("doc"));
        // The server's copy has the same length as photoFile after processing, so the file
        // uploaded is the photo as it was left on disk.
        assertEquals(photo.length(), new URL(answer.getString("imgurl")).openConnection().getContentLengthLong());
        // compressed again, the photo is one JPEG, not larger than the first compress at 40
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        BitmapFactory.decodeFile("stubs/server/files/red_middle.png").compress(Bitmap.CompressFormat.JPEG, 40, first);
        assertTrue(photo.length() <= first.size());

        // a camera that left no picture: nothing is uploaded and the user is told
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CordovaTitleFragment page = (CordovaTitleFragment) a.getSupportFragmentManager().findFragmentById(R.id.webview_container);
        page.exec("ChooseImage", "chooseImage", "[0.001,\"jssdk1.3\"]", "cb2");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_camera).performClick();
        camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera wrote text instead of a picture, so processing fails and the toast below is
        // shown.
        Files.write(ImageChooseDialog.photoFile.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("文件处理失败！", ShadowToast.getTextOfLatestToast());
        // so is a picked file that is no picture
        page.exec("ChooseImage", "chooseVideoAndPic", "[\"jssdk1.3\"]", "cb3");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_album).performClick();
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        // The toast from the camera case is cleared, so the identical text checked after the album
        // result must come from that result.
        ShadowToast.reset();
        // The album result lists a path under "select_result", and that path is a text file.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(new File("stubs/server/files/guide.txt").getAbsolutePath()))));
        assertEquals("文件处理失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routerSendsTheOtherTypesToTheirListsUnlessIntentJumpsAreOff() throws Exception {
        // Types 1 to 7 and both location types are opened by the tests above.
        for (String c : new String[] {"8 4 InfoListFragment", "9 1 ColumnManageFragment", "0 5 null"}) {
            String[] w = c.split(" ");
            InfoItem info = item("{\"infoType\":\"" + w[0] + "\"}");
            Intent intent = ContentRouter.createIntent(app, info, "", "", 1);
            // The case string is the failure message, so a failing assertion names its case.
            assertEquals(c, WrapFragmentActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(c, Integer.parseInt(w[1]), intent.getIntExtra("type", 0));
            Fragment fragment = ContentRouter.createFragment(app, info, "", "");
            assertEquals(c, w[2], fragment == null ? "null" : fragment.getClass().getSimpleName());
        }
        AppConstants.USE_INTENT_JUMP = false;
        // With the switch off, createIntent returns null even for an article that opens normally.
        assertNull(ContentRouter.createIntent(app, info("20112"), "", "", 1));
        // The switch is static and shared by every test in the run, so it is set back straight
        // after the check.
        AppConstants.USE_INTENT_JUMP = true;
        // a map item without a location opens nothing
        for (String type : new String[] {"3", "1"}) {
            // infoType 7 with location type 3 or 1 and an empty location gets neither an Intent
            // nor a fragment.
            InfoItem map = item("{\"infoType\":\"7\",\"locationType\":\"" + type + "\",\"location\":\"\"}");
            assertNull(ContentRouter.createIntent(app, map, "", "", 1));
            assertNull(ContentRouter.createFragment(app, map, "", ""));
        }
        // a configuration change: the page comes back once, not twice
        ActivityController<WrapFragmentActivity> page = Robolectric.buildActivity(WrapFragmentActivity.class,
                ContentRouter.createIntent(app, item("{\"infoType\":\"8\"}"), "", "", 1)).setup().recreate();
        int pages = 0;
        for (Fragment f : page.get().getSupportFragmentManager().getFragments()) {
            pages += f.getId() == R.id.main_fram ? 1 : 0;
        }
        // Only fragments in main_fram are counted; a count of 2 would mean the restored page and a
        // newly added one are both there.
        assertEquals(1, pages);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commentAnswersParse() throws Exception {
        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a Message once handleMessage returns, so a copy is kept.
                got.add(Message.obtain(msg));
            }
        };
        CommentResponseParser parser = new CommentResponseParser(app);
        parser.parseCommentList("{\"infolist\":[{\"name\":\"甲\",\"context\":\"好\",\"goodnum\":12},{\"goodnum\":\"\"}]}", handler);
        parser.parseCommentList("{}", handler);
        parser.parseCommentList("{\"infolist\":[{\"goodnum\":\"many\"}]}", handler);
        parser.parseSubmitResult("{\"result\":\"true\",\"autoaudit\":\"false\"}", handler);
        // The toast is checked before the looper is idled, so parseSubmitResult shows it at once
        // while the Handler messages are delivered later.
        assertEquals("评论成功，待审核", ShadowToast.getTextOfLatestToast());
        parser.parseSubmitResult("{\"result\":\"false\",\"message\":\"评论内容不能为空\"}", handler);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Idling the main looper delivers the five queued messages, in call order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, got.size());
        List<CommentItem> list = (List<CommentItem>) got.get(0).obj;
        // The second comment's empty goodnum is read as 0, while the first's numeric 12 is kept.
        assertEquals("甲 好 12 0", list.get(0).getName() + " " + list.get(0).getContext() + " " + list.get(0).getGoodNum() + " " + list.get(1).getGoodNum());
        // An answer with no infolist yields an empty list, not an error.
        assertTrue(((List<?>) got.get(1).obj).isEmpty());
        // A goodnum that is not a number makes the whole list answer an MSG_ERROR message.
        assertEquals(AppConstants.MSG_ERROR, got.get(2).what);
        // A successful submit with autoaudit "false" sends false as the message object.
        assertEquals(false, got.get(3).obj);
        // A submit with result "false" shows the server's message and sends MSG_ERROR.
        assertEquals(AppConstants.MSG_ERROR, got.get(4).what);
    }

    @Test
    public void uploadAnswerGivesThePageTheLastDocidAndUrlOnlyWhenStateIsOne() throws Exception {
        ChooseImagePlugin plugin = new ChooseImagePlugin();
        final String[] page = new String[1];
        // The page's answer is replaced by a CallbackContext whose callback stores the message, so
        // each test step can read what the page would get.
        plugin.callbackContext = new CallbackContext("cb", (id, success, message) -> page[0] = message);
        Field handler = ChooseImagePlugin.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // The private handler field is set by reflection to a Handler on the main looper, which
        // the task can post through.
        handler.set(plugin, new Handler(Looper.getMainLooper()));
        ChooseImagePlugin.SubmitRevelation task = plugin.new SubmitRevelation("", new ArrayList<>(), "0");
        // With state "1" the page gets the docid and url of the last data entry that has them: d2
        // and u2, since the trailing {} has neither.
        task.doOnSuccess("{\"state\":\"1\",\"data\":[{\"scc\":{\"docid\":\"d1\"},\"url\":\"u1\"},{\"scc\":{\"docid\":\"d2\"},\"url\":\"u2\"},{}]}", null);
        assertEquals("{\"result\":\"true\",\"docid\":\"d2\",\"imgurl\":\"u2\"}", page[0]);
        page[0] = null;
        task.doOnSuccess("{\"state\":\"0\",\"data\":[]}", null);
        // State "0", or no state at all, sends the page nothing, even when data holds a docid.
        task.doOnSuccess("{\"data\":[{\"scc\":{\"docid\":\"d3\"}}]}", null);
        assertNull(page[0]);
        // a post that fails is told to the page
        File photo = new File("stubs/server/files/red_middle.png");
        // A real photo is posted to a page the server does not have, so the upload fails and the
        // page is sent the failure text polled for below.
        plugin.new SubmitRevelation(AppConfig.SERVER_URL + "no/such/page", new ArrayList<>(Arrays.asList(photo)), "0").execute();
        assertTrue(TestSupport.waitFor(() -> "图片保存到云端失败".equals(page[0])));
    }
}
