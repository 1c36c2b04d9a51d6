/*
 * Tests the info lists for columns 201, 202, 203 and 304, plus the two info adapters, in
 * Robolectric against TestSupport's server. The open helper builds a WrapFragmentActivity from the
 * same extras that tapping a column sends. Tests then poll with TestSupport.waitFor while lists
 * load, page, refresh and start detail screens. Tests that change server data do so with
 * TestSupport.editData and restore it with writeData in a finally block. setUp empties the
 * InfoItem cache table, because the database survives between tests in one JVM. The adapter tests
 * bypass the server: they build InfoListAdapter or InfoListAdapter2 on a bare FragmentActivity,
 * with hand-made items.
 */
package com.eldero.android.lists;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.thirdgit.waterfall.WaterfallListView;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.product.application.control.activity.MainActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.infolist.InfoListAdapter;
import com.eldero.android.product.base.infolist.InfoListAdapter2;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info lists of columns 201-203 and 304 against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class InfoListsTest {

    @Before
    public void setUp() throws Exception {
        // Started before every test, because each list loads from it as soon as its screen is
        // built.
        TestSupport.startServer();
        // a fresh install: no cached infos (the app's database outlives a test in this JVM)
        x.getDb(new DbManager.DaoConfig().setDbName("jnzwfw.db").setDbVersion(4)).delete(InfoItem.class);
    }

    /** Opens a column as tapping it in a column screen does (ColumnLevelFragment's intent). */
    private static FragmentActivity open(String id, String commonType) {
        // commonType picks the kind of list: "1" gives a SingleLayoutListView, "5" the two-picture
        // list and "4" a WaterfallListView. Only column 201 gets search flag 1, which is why the
        // search view appears in the first test.
        ResourceEntity column = new ResourceEntity();
        column.setResourceId(id);
        column.setResourceType("2");
        column.setCommonType(commonType);
        column.setSearchFlag("201".equals(id) ? 1 : 0);
        // The extras mark the screen as opened from a column and ask for the top bar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrapFragmentActivity.class)
                .putExtra("from", "classify").putExtra("classifyEntity", column).putExtra("showtopbar", "show");
        return Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get();
    }

    /**
     * Takes an adapter position that includes the header, so position 1 is the first info.
     */
    private static String id(ListAdapter adapter, int position) {
        return ((InfoItem) adapter.getItem(position)).getId();
    }

    /** Taps a row; ClickUtils drops a tap within 500 ms of the last one, also of one in an earlier test. */
    private static void tap(ListView list, int position) {
        // ClickUtils drops a tap within 500 ms of the last one, so moving the clock one second
        // ensures every tap here counts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.performItemClick(null, position, position);
    }

    @Test
    public void infoListLoadsRefreshesLoadsMoreAndOpensRows() throws Exception {
        FragmentActivity activity = open("201", "1");
        SingleLayoutListView list = (SingleLayoutListView) activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // header + the server's first page of 10 + footer
        assertTrue(TestSupport.waitFor(() -> adapter.getCount() == 12));
        // Newest first: position 0 is the header, so 20112 at position 1 is the first info of the
        // page.
        assertEquals("20112", id(adapter, 1));
        list.loadMore();
        // The second page adds two rows, 12 to 14, and 20101 at position 12 is the last info.
        assertTrue(TestSupport.waitFor(() -> adapter.getCount() == 14));
        assertEquals("20101", id(adapter, 12));
        list.loadMore();
        // The third load-more finds no rows and only shows the 没有更多内容了！ toast.
        assertTrue(TestSupport.waitFor(() -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast())));

        // Inserts a new info 20113 at the head of the infos array; the returned old content is
        // written back in the finally block.
        String old = TestSupport.editData("\"infos\": [\n", "\"infos\": [\n{\"id\":\"20113\",\"resourceId\":\"201\",\"title\":\"新\","
                + "\"listType\":\"2\",\"infoType\":\"1\",\"time\":\"1717200000000\"},\n");
        try {
            list.refresh();
            TextView prompt = (TextView) activity.findViewById(R.id.top_prompt_message_text);
            // A refresh returns to the first page, 12 entries rather than the 14 loaded before,
            // and the prompt reports the one new info.
            assertTrue(TestSupport.waitFor(() -> adapter.getCount() == 12 && prompt.isShown()));
            assertEquals("有1条数据更新", prompt.getText().toString());
            assertEquals("20113", id(adapter, 1));
            // The prompt hides itself after a while, without any further action.
            assertTrue(TestSupport.waitFor(() -> !prompt.isShown()));
        } finally {
            TestSupport.writeData(old);
        }

        // After the refresh, position 1 is 20113 and position 2 is 20112, so this tap opens
        // 20112's detail for a result with type 5.
        tap(list, 2);
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(5, detail.getIntExtra("type", 0));
        assertEquals("20112", ((InfoItem) detail.getBundleExtra("bundle").getSerializable("listEntity")).getId());
        View search = activity.findViewById(R.id.list_search);
        // The search entry shows only because open gave column 201 search flag 1.
        assertTrue(search.isShown());
        search.performClick();
        assertEquals(SearchInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void applyRecordOpensItsDetailPageInTitleWebview() throws Exception {
        FragmentActivity activity = open("304", "1");
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 6));
        tap(list, 1);
        // The web page is started only after the main looper has run on, so it is idled 1500 ms
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertTrue(web.getStringExtra("webviewurl").endsWith("apply?applyno=SB20240601001"));
        FragmentActivity page = Robolectric.buildActivity(TitleWebview.class, web).setup().get();
        // The page loads its HTML through loadDataWithBaseURL, so the content is checked on the
        // WebView shadow's last call.
        String html = shadowOf((WebView) page.findViewById(R.id.webview_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("SB20240601001") && html.contains("张三食品经营许可") && html.contains("准予许可"));
    }

    @Test
    public void twoPicAndStaggeredListsLoadRefreshAndLoadMore() throws Exception {
        // five older pictures more in columns 202 and 203: 11 each, so the second page holds one
        StringBuilder more = new StringBuilder("\"infos\": [\n");
        for (int i = 0; i < 10; i++) {
            // Ids 29000 to 29004 go to column 202 and 29005 to 29009 to 203, with times below the
            // existing ones, so they sort last; each column then holds 11 infos, a page of 10 plus
            // one.
            more.append(String.format("{\"id\":\"%d\",\"resourceId\":\"%d\",\"title\":\"p\",\"listType\":\"7\",\"time\":\"%d\"},\n",
                    29000 + i, i < 5 ? 202 : 203, 1717000000000L - i));
        }
        String old = TestSupport.editData("\"infos\": [\n", more.toString());
        try {
            SingleLayoutListView twoPic = (SingleLayoutListView) open("202", "5").findViewById(R.id.list);
            // header + five rows of two + footer, then a row of one more
            pageThrough(twoPic::loadMore, twoPic::refresh, () -> twoPic.getAdapter().getCount(), 7);
            WaterfallListView waterfall = (WaterfallListView) open("203", "4").findViewById(R.id.list);
            // The waterfall's adapter counts 10 for the first page, one more after load-more.
            pageThrough(waterfall::loadMore, waterfall::refresh, () -> waterfall.getAdapter().getCount(), 10);
        } finally {
            TestSupport.writeData(old);
        }
    }

    /** First page, one more on load-more, none after that, the first page again on refresh. */
    private static void pageThrough(Runnable loadMore, Runnable refresh, Callable<Integer> count, int first) throws Exception {
        // Callable.call can throw, which is why the lambdas and this method declare Exception.
        assertTrue(TestSupport.waitFor(() -> count.call() == first));
        loadMore.run();
        assertTrue(TestSupport.waitFor(() -> count.call() == first + 1));
        // Clears earlier toasts, so the wait below can only be met by a toast from this load-more.
        ShadowToast.reset();
        loadMore.run();
        assertTrue(TestSupport.waitFor(() -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast())));
        refresh.run();
        // A refresh drops the loaded extra entry and returns to the first-page count.
        assertTrue(TestSupport.waitFor(() -> count.call() == first));
    }

    @Test
    public void noNetworkPromptShowsOnEveryOpenListUntilTheConnectionReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi info stands in for the network being off.
        NetworkInfo dropped = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Set before the list opens, so the prompt is already shown when the screen is built, with
        // no wait needed.
        shadowOf(cm).setActiveNetworkInfo(dropped);
        FragmentActivity activity = open("201", "1");
        TextView prompt = (TextView) activity.findViewById(R.id.top_prompt_message_text);
        assertTrue(prompt.isShown());
        assertEquals("当前无网络连接，请检查网络设置", prompt.getText().toString());
        // a second list (图说) binds the service too; both hear each change
        TextView other = (TextView) open("202", "5").findViewById(R.id.top_prompt_message_text);
        // Polls until anonymous connection classes of both InfoListFragment and InfoListFragment2
        // appear among the bound service connections, so both lists hear the broadcasts below.
        assertTrue(TestSupport.waitFor(() -> {
            String bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().toString();
            return bound.contains("InfoListFragment$") && bound.contains("InfoListFragment2$");
        }));
        shadowOf(cm).setActiveNetworkInfo(connected);
        // The connectivity broadcast makes the bound lists read the active network again;
        // connected again, both prompts hide.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.waitFor(() -> !prompt.isShown() && !other.isShown()));
        shadowOf(cm).setActiveNetworkInfo(dropped);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.waitFor(() -> prompt.isShown() && other.isShown()));
        // Leaves the connectivity shadow connected at the end of the test.
        shadowOf(cm).setActiveNetworkInfo(connected);
    }

    @Test
    public void openedInfoShowsReadAfterItsDetailReturnsAndAfterARestart() throws Exception {
        // the home screen's first channel (要闻): column 201 in the first tab of its column pager
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's first tab shows column 201; 12 entries are a page of 10 plus header
        // and footer.
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.list) != null && ((ListView) home.findViewById(R.id.list)).getCount() == 12));
        ListView list = (ListView) home.findViewById(R.id.list);
        int read = home.getResources().getColor(R.color.list_title_isread);
        // Before any tap, row 1's title does not use the read color.
        assertNotEquals(read, titleColor(list, 1));
        tap(list, 1);
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // The detail is built from a parcelled copy of the intent, so it gets its own InfoItem and
        // the read mark must come back through the result.
        FragmentActivity detail = Robolectric.buildActivity(WrapFragmentActivity.class, parcel(opened.intent)).setup().get();
        // Hands the detail's result code and parcelled result intent back to home as if the detail
        // had finished.
        shadowOf(home).receiveResult(opened.intent, shadowOf(detail).getResultCode(), parcel(shadowOf(detail).getResultIntent()));
        assertEquals(read, titleColor(list, 1));

        ListView again = (ListView) open("201", "1").findViewById(R.id.list);
        // the cached rows show at once, before the server's page
        assertEquals(12, again.getCount());
        assertEquals(read, titleColor(again, 1));
        // Only the opened info is marked read; its neighbour at position 2 is not.
        assertNotEquals(read, titleColor(again, 2));
    }

    /** An intent as another activity gets it on a device: its extras parcelled, not shared objects. */
    private static Intent parcel(Intent intent) {
        // Writing and reading back through a Parcel gives a deep copy, as between activities on a
        // device; setDataPosition(0) rewinds to read from the start.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static int titleColor(ListView list, int position) {
        // Renders a fresh row and reads its title's current text color.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.infolist_item_title)).getCurrentTextColor();
    }

    @Test
    public void loadMoreCursorIsTheLastItemsTimeAndId() throws Exception {
        // the 10th item (20103, last of the first page) and the 11th share their time
        String old = TestSupport.editData("\"time\":\"1717160400000\"", "\"time\":\"1717164000000\"");
        try {
            // With the 10th and 11th infos sharing a time, a cursor made of time alone could
            // repeat 20103 or skip 20102 on the second page.
            SingleLayoutListView list = (SingleLayoutListView) open("201", "1").findViewById(R.id.list);
            ListAdapter adapter = list.getAdapter();
            assertTrue(TestSupport.waitFor(() -> adapter.getCount() == 12));
            list.loadMore();
            assertTrue(TestSupport.waitFor(() -> adapter.getCount() == 14));
            // Positions 10, 11 and 12 must read 20103, 20102 and 20101: no repeat and no gap
            // across the page boundary.
            assertEquals("20103 20102 20101", id(adapter, 10) + " " + id(adapter, 11) + " " + id(adapter, 12));
        } finally {
            TestSupport.writeData(old);
        }
    }

    /** The audio rows of a column screen's list (ColumnWithInfoListFragment's InfoListAdapter). */
    @Test
    public void columnListAudioRowsPlayOneAtATimeToTheirEndAndAgainAfterAFailure() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A bare FragmentActivity, so the adapter is tested without any server load.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<InfoItem> items = new ArrayList<>();
        for (String name : new String[] {"a.wav", "b.wav"}) {
            String url = AppConfig.SERVER_URL + "files/" + name;
            // Both addresses get a 2000 ms duration with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(2000, 0));
            items.add(InfoItem.fromJson(new JSONObject().put("listType", "14").put("audioUrl", url)));
        }
        ListView list = new ListView(activity);
        // InfoListAdapter gets an empty column list and the two audio items, listType 14.
        list.setAdapter(new InfoListAdapter(activity, new ArrayList<>(), items));
        activity.setContentView(list);
        tapAudio(list, 0);
        tapAudio(list, 1);
        // Tapping row 1 after row 0 leaves the second player playing and the adapter's isPlaying
        // flag set on item 1.
        assertTrue(TestSupport.waitFor(() -> players.size() == 2 && players.get(1).isPlaying() && items.get(1).isPlaying));
        // played to its end, the row is idle again
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // 2100 ms runs past the 2000 ms duration, so completion clears item 1's isPlaying flag.
        assertTrue(TestSupport.waitFor(() -> !items.get(1).isPlaying));
        // a player that fails is made anew when its row is tapped again
        tapAudio(list, 0);
        assertTrue(TestSupport.waitFor(() -> players.size() == 3 && players.get(2).isPlaying()));
        // Fires the third player's error listener directly, as a playback failure would.
        shadowOf(players.get(2)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        tapAudio(list, 0);
        assertTrue(TestSupport.waitFor(() -> players.size() == 4 && players.get(3).isPlaying()));
        // an address that cannot be set is told, and nothing plays
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(items.get(1).getAudioUrl())), new IOException("unreachable"));
        tapAudio(list, 1);
        assertEquals("音频播放失败", ShadowToast.getTextOfLatestToast());
        // setDataSource throws, so a fifth player is created but never plays, and the failure
        // toast shows.
        assertTrue(players.size() == 5 && !players.get(4).isPlaying());
    }

    private static void tapAudio(ListView list, int row) throws Exception {
        // Taps change row state and the list lays out again, so the tap waits until both rows
        // exist and no layout is pending before calling getChildAt.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 2 && !list.isLayoutRequested()));
        list.getChildAt(row).findViewById(R.id.rl_iv_audio).performClick();
    }

    @Test
    public void templateCodeChoosesTheRowLayout() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // listType ("-": without a picture) and the row's holder, or an id that only its layout has
        String[] rules = ("1 OnlyTitle,2 TitleTime,3 NoPic,4 LeftPic,4- TitleTime,5 RightPic,5- TitleTime,6 ThreePic,7 BigPic,"
                + "8 LeftOneRightTwo,9 LeftTwoRightOne,10 LeftPicComment,11 BigVideo,12 LeftVideo,13 item_state,14 iv_audio,300 tv_sbh,"
                + "99 TitleTime").split(",");
        List<InfoItem> items = new ArrayList<>();
        for (String rule : rules) {
            // A "-" suffix is removed from the listType and empties imageUrl; for example, "4-"
            // becomes listType 4 with no pictures and expects the TitleTime layout.
            String type = rule.split(" ")[0];
            items.add(InfoItem.fromJson(new JSONObject().put("listType", type.replace("-", "")).put("time", "1")
                    .put("imageUrl", type.endsWith("-") ? "" : "a.png,b.png,c.png")));
        }
        InfoListAdapter2 adapter = new InfoListAdapter2(items, activity);
        for (int i = 0; i < rules.length; i++) {
            View row = adapter.getView(i, null, new ListView(activity));
            String layout = rules[i].split(" ")[1];
            // A tagged row is checked by its holder's simple class name, for example LeftPicHolder
            // for listType 4; an untagged row must contain the view whose id name is given, such
            // as item_state.
            if (row.getTag() != null) {
                assertEquals(rules[i], layout + "Holder", row.getTag().getClass().getSimpleName());
            } else {
                assertTrue(rules[i], row.findViewById(activity.getResources().getIdentifier(layout, "id", activity.getPackageName())) != null);
            }
            // ListView hands a recycled row only to a row of the same view type
            assertTrue(adapter.getItemViewType(i) < adapter.getViewTypeCount());
            // Two rows share a view type exactly when their expected layouts match; for example,
            // 2, 4-, 5- and 99 all expect TitleTime, so they must share one type.
            for (int j = 0; j < i; j++) {
                assertEquals(layout.equals(rules[j].split(" ")[1]), adapter.getItemViewType(i) == adapter.getItemViewType(j));
            }
        }
    }
}
