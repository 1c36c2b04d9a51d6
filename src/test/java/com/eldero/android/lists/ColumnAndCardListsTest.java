/*
 * Drives the real MainActivity in Robolectric against the server that TestSupport starts, and
 * checks the banner, media, column and card channels. Each test opens a screen, either through the
 * "更多" dialog with openMore or through a tab with serviceList. It then polls with
 * TestSupport.waitFor until the asynchronous loads reach the list, and asserts row titles, banner
 * state, audio and video playback, and the intents that clicks start. The helpers rows, titles and
 * cards turn list contents into plain strings so that a whole screen compares in one assertEquals.
 * setUp has to run first, because every helper reads main and the tab bar.
 */
package com.eldero.android.lists;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.product.application.control.activity.MainActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.column.list.ColumnWithInfoListFragment;
import com.eldero.android.product.base.indexFrame.model.BaseFrameEntity;
import com.eldero.android.product.base.info.model.InfoItem;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner list, media list, columns with their infos, cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ColumnAndCardListsTest {

    /**
     * Rebuilt in setUp for every test; openMore, serviceList and the text lookups all find their
     * views through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity is built, so the loads that the tab bar and the
        // lists wait for can be answered.
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openMore reads the child at index 4 and serviceList the child at index 1, so the bar
        // must hold all five tabs before any test runs.
        assertTrue(TestSupport.waitFor(() -> tabs().getChildCount() == 5));
    }

    private LinearLayout tabs() {
        return (LinearLayout) main.findViewById(R.id.tabbar_lin);
    }

    /** Taps "更多", then the named channel, and starts the screen it opens. */
    private FragmentActivity openMore(String name) {
        // Index 4 is the fifth and last tab; its click opens the dialog that
        // ShadowDialog.getLatestDialog reads on the next line.
        tabs().getChildAt(4).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.morechannel_gridview);
        // Every position whose BaseFrameEntity name matches is clicked, since the loop does not
        // stop at the first match; with no match nothing is clicked and no new intent is left for
        // the build below.
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((BaseFrameEntity) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(null, i, i);
            }
        }
        // The channel tap starts a new activity instead of replacing a fragment, so the started
        // intent is taken from main's shadow and fed to a real WrapFragmentActivity, which setup
        // creates, starts and resumes.
        return Robolectric.buildActivity(WrapFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Adapter rows(ListView list) {
        // The list's adapter is a HeaderViewListAdapter because of the pull header, banner and
        // footer views; the wrapped adapter counts only data rows, so its position 0 is the first
        // info, while ListView positions need the header count added.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Row titles; a column title row (empty template) as [name]. */
    private static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            InfoItem item = (InfoItem) adapter.getItem(i);
            // An empty listType marks a column's title row, so for example the 通知公告 column shows
            // as "[通知公告]"; every other row contributes its title.
            titles.add(item.getListType().isEmpty() ? "[" + item.getResourceName() + "]" : item.getTitle());
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerListShowsBannerAboveColumnInfos() throws Exception {
        FragmentActivity screen = openMore("焦点");
        ListView list = (ListView) screen.findViewById(R.id.list);
        View banner = screen.findViewById(R.id.content_banner_title);
        // The rows and the banner arrive separately, so the wait holds until both are present:
        // four infos and a banner that is actually shown.
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 4 && banner.isShown()));
        assertEquals(Arrays.asList("焦点新闻4", "焦点新闻3", "焦点新闻2", "焦点新闻1"), titles(rows(list)));
        assertEquals("焦点图3：服务群众零距离", text(screen, R.id.content_banner_title));
        // One dot is expected per banner picture, and there are three.
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.content_banner_dots)).getChildCount());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.content_banner_pager);
        // Stepping the pager forward one page changes the title right away to 焦点图2, so the title
        // follows the pager's current page.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("焦点图2：服务群众零距离", text(screen, R.id.content_banner_title));
        // The first info row comes after the pull header and the banner.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The clock was moved on one second so that the tap is not dropped as a repeat of an
        // earlier one; the position after the headers is the first info, whose detail intent must
        // carry id 20404.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The detail screen receives the row's InfoItem as the serializable "listEntity" inside
        // the "bundle" extra.
        assertEquals("20404", ((InfoItem) opened.getBundleExtra("bundle").getSerializable("listEntity")).getId());
    }

    @Test
    public void mediaListPlaysAndPausesAudioWithProgressAndPlaysVideo() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates, in order, so players.get(0) through
        // players.get(4) are the first through fifth players of this test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        FragmentActivity screen = openMore("视听");
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Header and footer views are subtracted, so only the four media rows count.
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4));
        int first = list.getHeaderViewsCount(); // rows follow the pull header
        InfoItem audio = (InfoItem) list.getItemAtPosition(first + 2);
        assertEquals("音频：政策早知道", audio.getTitle());
        // Gives this row's address a 2000 ms duration with no preparation delay; that duration is
        // what the progress text "00:02" and the play-to-end step below rely on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse(audio.getAudioUrl())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));

        // the other audio row is tapped first, then this one before that player is ready: that one is let go
        list.getChildAt(first + 3).findViewById(R.id.rl_iv_audio).performClick();
        list.getChildAt(first + 2).findViewById(R.id.rl_iv_audio).performClick();
        // Two players must exist; the newer one plays, and the tapped row shows the
        // audio_state_stop drawable while it plays.
        assertTrue(TestSupport.waitFor(() -> players.size() == 2 && players.get(1).isPlaying()
                && audioIcon(list.getChildAt(first + 2)) == R.drawable.audio_state_stop));
        // The first player, superseded before it was ready, must have been released and so reaches
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // Running the main looper 1100 ms moves playback past one second, so the row reads
        // current/total as 00:01/00:02.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(TestSupport.waitFor(() -> "00:01/00:02".equals(text(list.getChildAt(first + 2), R.id.audio_longtime))));
        // A third tap on the playing row pauses it, and the icon returns to audio_state_initial.
        list.getChildAt(first + 2).findViewById(R.id.rl_iv_audio).performClick();
        assertFalse(players.get(players.size() - 1).isPlaying());
        assertEquals(R.drawable.audio_state_initial, audioIcon(list.getChildAt(first + 2)));
        // resumed, it plays to its end and the row is idle again
        list.getChildAt(first + 2).findViewById(R.id.rl_iv_audio).performClick();
        // Together with the earlier 1100 ms, this second 1100 ms runs past the 2000 ms duration,
        // so completion fires and leaves the row on the audio_state_playing drawable.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(TestSupport.waitFor(() -> audioIcon(list.getChildAt(first + 2)) == R.drawable.audio_state_playing));
        // the other row's player fails: tapped again, it is made anew
        list.getChildAt(first + 3).findViewById(R.id.rl_iv_audio).performClick();
        // The other row gets a third player (index 2), which starts playing.
        assertTrue(TestSupport.waitFor(() -> players.size() == 3 && players.get(2).isPlaying()));
        // Fires that player's error listener directly, as a playback failure would.
        shadowOf(players.get(2)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Tapping the failed row must create a fourth player rather than reuse the broken one.
        list.getChildAt(first + 3).findViewById(R.id.rl_iv_audio).performClick();
        assertTrue(TestSupport.waitFor(() -> players.size() == 4 && players.get(3).isPlaying()));
        // an address that cannot be set is told, and nothing plays
        ShadowMediaPlayer.addException(DataSource.toDataSource(screen, Uri.parse(audio.getAudioUrl())), new IOException("unreachable"));
        // setDataSource now throws for this address, so the app makes a fifth player (index 4),
        // shows the 音频播放失败 toast, and that player never plays.
        list.getChildAt(first + 2).findViewById(R.id.rl_iv_audio).performClick();
        assertEquals("音频播放失败", ShadowToast.getTextOfLatestToast());
        assertFalse(players.get(4).isPlaying());

        // The first row after the headers is the video row; clicking its control view creates the
        // VideoView as the player's first child.
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) list.getChildAt(first).findViewById(R.id.infolist_item_video);
        player.controlView.performClick();
        VideoView video = (VideoView) player.getChildAt(0);
        // The VideoView must be given exactly the row's video address.
        assertEquals(((InfoItem) list.getItemAtPosition(first)).getVideoUrl(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    private static int audioIcon(View row) {
        ImageView icon = (ImageView) row.findViewById(R.id.iv_audio);
        // The icon is compared by the resource id its drawable was made from, so playback states
        // can be told apart without comparing images.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Opens the 服务 tab (ColumnWithInfoListFragment, column 400) and waits for its rows and banner. */
    private ListView serviceList() throws Exception {
        // Tab index 1 shows the 服务 fragment; its list view is added asynchronously, so the lookup
        // waits until it exists.
        tabs().getChildAt(1).performClick();
        assertTrue(TestSupport.waitFor(() -> main.findViewById(R.id.columnindex_list) != null));
        ListView list = (ListView) main.findViewById(R.id.columnindex_list);
        // Nine rows means three column title rows, each followed by two infos, and the banner
        // title must have been filled in.
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 9 && text(main, R.id.content_banner_title).length() > 0));
        return list;
    }

    /**
     * Same as the View overload, but searches the whole activity.
     */
    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceChannelShowsColumnsWithInfosUnderFirstColumnsBanner() throws Exception {
        ListView list = serviceList();
        assertEquals(Arrays.asList("[通知公告]", "端午节假期政务服务安排", "系统升级维护公告",
                "[办事指南]", "居民身份证办理指南", "社保卡申领指南",
                "[政策解读]", "新就业政策解读", "住房公积金新政解读"), titles(rows(list)));
        assertEquals("焦点图3：服务群众零距离", text(main, R.id.content_banner_title));
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.content_banner_dots)).getChildCount());

        // "更多" on 办事指南's title row opens column 402.
        rows(list).getView(3, null, list).findViewById(R.id.class_more).performClick();
        // getView(3, null, list) builds a new row for position 3, the [办事指南] title row,
        // independent of what is on screen; clicking its class_more view starts the column screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FragmentActivity column = Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get();
        ListView columnList = (ListView) column.findViewById(R.id.list);
        // The fragment sets its adapter only after creation, so the wait checks for a null adapter
        // before counting rows.
        assertTrue(TestSupport.waitFor(() -> columnList.getAdapter() != null && rows(columnList).getCount() == 2));
        assertEquals(Arrays.asList("居民身份证办理指南", "社保卡申领指南"), titles(rows(columnList)));
    }

    @Test
    public void mergePutsEachColumnsInfosUnderItsTitleRowAndARowOpensItsInfo() throws Exception {
        ListView list = serviceList();
        // Two columns named c401 and c402 replace the server's columns in the merge below.
        ArrayList<ResourceEntity> columns = new ArrayList<>();
        for (String id : new String[] {"401", "402"}) {
            ResourceEntity column = new ResourceEntity();
            column.setResourceId(id);
            column.setResourceName("c" + id);
            columns.add(column);
        }
        ArrayList<InfoItem> infos = new ArrayList<>();
        // x1 belongs to column 999, which has no title row, so the merge drops it; a2 is a type-5
        // info whose url is what its tap opens.
        for (String json : new String[] {"{id:a1,resourceId:'401',title:a1,listType:'2'}",
                "{id:b1,resourceId:'402',title:b1,listType:'2'}", "{id:x1,resourceId:'999',title:x1,listType:'2'}",
                "{id:a2,resourceId:'401',title:a2,listType:'2',infoType:'5',linkUrl:l,url:'http://h/a2'}"}) {
            infos.add(InfoItem.fromJson(new JSONObject(json)));
        }
        // bindListData is called on every ColumnWithInfoListFragment in main, replacing the
        // server's data with the lists above.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ColumnWithInfoListFragment) {
                ((ColumnWithInfoListFragment) f).bindListData(columns, infos);
            }
        }
        // Each column's title row is followed by its own infos in input order, a1 then a2 under
        // c401 and b1 under c402, and x1 appears nowhere.
        assertEquals(Arrays.asList("[c401]", "a1", "a2", "[c402]", "b1"), titles(rows(list)));
        // Row a2 comes after the pull header and the banner.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        // Tapping a2 starts a web page whose "webviewurl" extra is a2's url.
        assertEquals("http://h/a2", shadowOf(main).getNextStartedActivity().getStringExtra("webviewurl"));
    }

    /** Each card as "title=[its attachments' titles]". */
    private static List<String> cards(ListView list) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            View card = rows(list).getView(i, null, list);
            // Each card is rendered fresh through getView, and its nested apply_mylist_view list
            // supplies the attachment titles, so one string such as "民生动态=[…]" holds a whole card.
            cards.add(text(card, R.id.card_title) + "=" + titles(((ListView) card.findViewById(R.id.apply_mylist_view)).getAdapter()));
        }
        return cards;
    }

    @Test
    public void cardListShowsArticlesWithAttachmentsLoadsMoreAndRefreshes() throws Exception {
        SingleLayoutListView list = (SingleLayoutListView) openMore("卡片").findViewById(R.id.card_list);
        // The wait also checks the fourth card's text, not just the count, so the comparison runs
        // only once that card's attachments are filled.
        assertTrue(TestSupport.waitFor(() -> cards(list).size() == 4 && cards(list).get(3).contains("交通动态：本周要闻")));
        assertEquals("民生动态=[民生动态：本周要闻, 相关附件：办事须知]", cards(list).get(0));
        // One load-more must add two cards, taking the count from 4 to 6.
        list.loadMore();
        assertTrue(TestSupport.waitFor(() -> cards(list).size() == 6 && cards(list).get(5).contains("文旅动态：本周要闻")));
        assertEquals("环保动态=[环保动态：本周要闻, 相关附件：办事须知]", cards(list).get(4));

        // After the server renamed a column, a refresh shows the first page again with the new name.
        String saved = TestSupport.editData("\"民生动态\"", "\"民生快讯动态\"");
        try {
            list.refresh();
            // A refresh drops the loaded second page: four cards again, the first one under its
            // new name.
            assertTrue(TestSupport.waitFor(() -> cards(list).size() == 4 && cards(list).get(0).startsWith("民生快讯动态=[民生")));
        } finally {
            TestSupport.writeData(saved);
        }
    }
}
