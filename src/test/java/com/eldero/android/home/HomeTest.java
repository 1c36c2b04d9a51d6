/*
 * Checks MainActivity's home screen against the stub server: the bottom tabs built from the
 * server's channel list, tab switching with a fragment kept per tab, the "more" dialog, the drawer
 * and search buttons, the special channel grid and FragmentFactory's routing of every channel.
 * Channels arrive asynchronously, so tabs waits for the tab bar to reach an expected size and
 * shown polls for the single visible fragment in a container. Started screens are checked through
 * the Intents a click records, sometimes building the started WrapFragmentActivity to inspect its
 * fragment. One test rewrites the server's data file through TestSupport.writeData and restores it
 * in a finally block.
 */
package com.eldero.android.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.product.application.control.activity.MainActivity;
import com.eldero.android.product.base.FragmentFactory;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.indexFrame.model.BaseFrameEntity;
import com.eldero.android.product.base.indexFrame.model.FrameService;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's channel tabs, the "more" dialog and the special channel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Every test reads channels from the stub server, so it is started before each one.
        TestSupport.startServer();
    }

    @After
    public void settle() throws Exception {
        // @After runs whether or not the test passed, so settle runs after every test.
        TestSupport.settle();
    }

    @Test
    public void tabsCarryTheServersChannelsAndEachShowsItsScreenMadeOnceAndHighlighted() throws Exception {
        MainActivity activity = start();
        // Four channels get their own tabs and a fifth "more" tab collects the rest.
        assertEquals(Arrays.asList("要闻", "服务", "特色", "我的", "更多"), names(tabs(activity, 5)));
        for (int i = 0; i < 4; i++) {
            ImageView icon = (ImageView) ((ViewGroup) tabs(activity, 5).getChildAt(i)).getChildAt(0);
            // Tab icons load asynchronously; an icon counts as loaded once it is a BitmapDrawable.
            // The "more" tab's icon is not checked.
            assertTrue(TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable));
        }
        // Tab 0 starts selected and tab 1 plain; their colours become the references for every
        // later selected and plain tab.
        List<Integer> selected = look(tabs(activity, 5).getChildAt(0)), plain = look(tabs(activity, 5).getChildAt(1));
        assertEquals(Arrays.asList(color(activity, R.color.product_back2_color), color(activity, R.color.color4)), selected);
        assertEquals(Arrays.asList(color(activity, R.color.white), color(activity, R.color.color3)), plain);
        Fragment first = shown(activity, R.id.content_frame);
        List<String> screens = new ArrayList<>(Arrays.asList(first.getClass().getSimpleName()));
        for (int i = 1; i < 4; i++) {
            tabs(activity, 5).getChildAt(i).performClick();
            screens.add(shown(activity, R.id.content_frame).getClass().getSimpleName());
            // Each click highlights the tapped tab and returns the one before it to plain.
            assertEquals(selected, look(tabs(activity, 5).getChildAt(i)));
            assertEquals(plain, look(tabs(activity, 5).getChildAt(i - 1)));
        }
        assertEquals(Arrays.asList("ColumnManageFragment", "ColumnWithInfoListFragment", "SpecialChannelFragment",
                "UserCenterFragment"), screens);
        tabs(activity, 5).getChildAt(0).performClick();
        // Going back to the first tab shows the same fragment instance, not a new one.
        assertSame(first, shown(activity, R.id.content_frame));
        int made = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            made += f.getId() == R.id.content_frame ? 1 : 0;
        }
        // Four fragments in content_frame after visiting four tabs means each screen was made once
        // and then hidden or shown.
        assertEquals(4, made);
    }

    @Test
    public void moreListsTheChannelsAfterTheFourthAndOpensTheOneTapped() throws Exception {
        MainActivity activity = start();
        tabs(activity, 5).getChildAt(4).performClick();
        // The "more" tab opens a dialog whose grid lists the channels after the fourth.
        GridView grid = (GridView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.morechannel_gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are made through the adapter with no convert view, which reads each name
            // without the grid laying out.
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.more_channel_name));
        }
        assertEquals(Arrays.asList("栏目", "卡片", "政务网", "专题", "头条", "图说", "瀑布流", "焦点", "视听", "互动", "敬请期待"), names);
        grid.performItemClick(null, 0, 0);
        // Tapping cell 0 starts WrapFragmentActivity from "home", and building it gives that
        // channel's fragment.
        Fragment column = wrapped(activity);
        assertEquals("ColumnLevelFragment", column.getClass().getSimpleName());
        assertEquals("300", column.getArguments().getString("channelId"));
        // 敬请期待 has an unknown template type: DefaultFragment says there is nothing to show.
        grid.performItemClick(null, 10, 10);
        assertEquals("暂无内容", text(wrapped(activity).getView(), R.id.content_default_text));
    }

    @Test
    public void leftImageOpensTheDrawerAndSearchButtonTheSearchScreen() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.top_left_rl).performClick();
        // The drawer slides open as frames are drawn; Robolectric draws none, so its scroll is driven here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll is called on every poll to step the drawer's slide until it reports open.
        assertTrue(TestSupport.waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.START); }));
        activity.findViewById(R.id.top_search_rl).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Search opens SearchInfoActivity with type 8 and backType 2 in the "bundle" extra.
        assertEquals(8, intent.getIntExtra("type", 0));
        assertEquals(2, intent.getBundleExtra("bundle").getInt("backType"));
    }

    @Test
    public void specialChannelShowsItsLightGradeGridsWhoseCellsOpenTheirPages() throws Exception {
        MainActivity activity = start();
        tabs(activity, 5).getChildAt(2).performClick();
        ViewGroup columns = (ViewGroup) shown(activity, R.id.content_frame).getView().findViewById(R.id.special_container);
        // The special channel's columns load from the server; two are expected.
        assertTrue(TestSupport.waitFor(() -> columns.getChildCount() == 2));
        View service = columns.getChildAt(0);
        assertEquals("便民服务", text(service, R.id.class_title));
        GridView grid = (GridView) service.findViewById(R.id.apply_grid_view);
        assertEquals(4, grid.getAdapter().getCount()); // the last child (更多) is the "more" link
        // Cell 0 opens an untitled web page and cell 1 a titled one, each told apart by its url's
        // ending.
        assertEquals("NoTitleWebview page.html?p=shebao", page(tap(activity, grid, 0)));
        assertEquals("TitleWebview page.html?p=gjj", page(tap(activity, grid, 1)));
        Intent journal = tap(activity, grid, 2);
        // page gives "WrapFragmentActivity " here because there is no url, so appending type 88
        // and the light name yields "WrapFragmentActivity 88 期刊".
        assertEquals("WrapFragmentActivity 88 期刊", page(journal) + journal.getIntExtra("type", 0) + " " + journal.getStringExtra("lightname"));
        assertEquals("TitleWebview page.html?p=weizhang", page(tap(activity, grid, 3)));
        service.findViewById(R.id.class_more).performClick();
        // The column's "more" link opens its own titled web page.
        assertEquals("TitleWebview page.html?p=more1", page(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void aChangedChannelListShowsAfterTheNextStartAndTheCacheStandsInForTheServer() throws Exception {
        File data = TestSupport.data();
        String all = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // end is the first "]" after the "我的" entry, taken to close the channel list; everything
        // from there on is kept unchanged in each rewrite.
        int end = all.indexOf("]", all.indexOf("{\"name\":\"我的\""));
        try {
            // a home screen left before the server's channels came: they change nothing
            Robolectric.buildActivity(MainActivity.class).create().start().destroy();
            tabs(start(), 5);
            // 特色 moves first: the cached list's first screen must not stay on its tab.
            int news = all.indexOf("{\"name\":\"要闻\""), special = all.indexOf("{\"name\":\"特色\"");
            // The rebuilt list is 特色, then the 要闻 and 服务 entries with 服务 renamed 办事服务; trailing
            // commas are stripped before the pieces are rejoined, and 我的 up to end is dropped.
            TestSupport.writeData(all.substring(0, news) + all.substring(special, all.indexOf("{\"name\":\"我的\"")).replaceFirst(",\\s*$", "")
                    + ",\n" + all.substring(news, special).replaceFirst(",\\s*$", "").replace("\"服务\"", "\"办事服务\"") + all.substring(end));
            MainActivity changed = start();
            assertEquals(Arrays.asList("特色", "要闻", "办事服务"), names(tabs(changed, 3)));
            // The first tab now shows SpecialChannelFragment, so the first screen must follow the
            // new first channel.
            assertEquals("SpecialChannelFragment", shown(changed, R.id.content_frame).getClass().getSimpleName());
            // frames becomes a string, so the server list cannot be read and the last list that
            // loaded must still give the same three tabs.
            TestSupport.writeData(all.replace("\"frames\": [", "\"frames\": \"broken\", \"old\": ["));
            assertEquals(Arrays.asList("特色", "要闻", "办事服务"), names(tabs(start(), 3)));
            // A single channel hides the bar.
            TestSupport.writeData(all.substring(0, all.indexOf("{\"name\":\"服务\"")).replaceFirst(",\\s*$", "") + all.substring(end));
            View bar = start().findViewById(R.id.li_bottom);
            assertTrue(TestSupport.waitFor(() -> bar.getVisibility() == View.GONE));
        } finally {
            // The original data is written back even when an assertion fails, so other tests see
            // the unchanged file.
            TestSupport.writeData(all);
        }
    }

    @Test
    public void fragmentFactoryRoutesEachServerChannelByModuleTypeModuleIdAndTemplate() throws Exception {
        MainActivity activity = start();
        List<BaseFrameEntity> frames = new ArrayList<>();
        // The Handler collects the frame list FrameService sends once it has loaded.
        new FrameService(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                frames.addAll((List<BaseFrameEntity>) msg.obj);
            }
        }).loadFrames();
        // All fifteen server channels are expected before routing them.
        assertTrue(TestSupport.waitFor(() -> frames.size() == 15));
        List<String> made = new ArrayList<>();
        for (BaseFrameEntity frame : frames) {
            // Each frame is routed with the same two strings, and only the fragment's simple name
            // is recorded.
            made.add(new FragmentFactory(activity).createFragment(frame, "noshow", "home").getClass().getSimpleName());
        }
        // Names are in server order; the last channel's unknown template falls back to
        // DefaultFragment.
        assertEquals(Arrays.asList("ColumnManageFragment", "ColumnWithInfoListFragment", "SpecialChannelFragment",
                "UserCenterFragment", "ColumnLevelFragment", "CardListFragment", "CordovaTitleFragment", "ColumnMultiFragment",
                "InfoListFragment", "InfoListFragment2", "StaggeredInfoListFragment", "BannerInfoListFragment",
                "ResourceListFragment", "CordovaNoTitleFragment", "DefaultFragment"), made);
    }

    private static MainActivity start() {
        // setup runs create, start and resume, so the activity begins loading its channels.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static LinearLayout tabs(FragmentActivity activity, int count) throws Exception {
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tabbar_lin);
        // Tabs are added after the channels arrive; if the count is never reached the wait gives
        // false and the assertion fails.
        assertTrue(TestSupport.waitFor(() -> tabs.getChildCount() == count));
        return tabs;
    }

    private static List<String> names(LinearLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab is a ViewGroup with its icon at child 0 and its label at child 1.
            names.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A tab's background and text colours. */
    private static List<Integer> look(View tab) {
        // The list holds the background colour, which must be a ColorDrawable, then the label's
        // text colour.
        return Arrays.asList(((ColorDrawable) tab.getBackground()).getColor(), ((TextView) ((ViewGroup) tab).getChildAt(1)).getCurrentTextColor());
    }

    private static int color(FragmentActivity activity, int id) {
        return activity.getResources().getColor(id);
    }

    /** The one fragment not hidden in the container. */
    private static Fragment shown(FragmentActivity activity, int container) throws Exception {
        List<Fragment> shown = new ArrayList<>();
        TestSupport.waitFor(() -> {
            // The list is rebuilt on each poll so no fragment from an earlier poll is kept.
            shown.clear();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getId() == container && !f.isHidden()) {
                    shown.add(f);
                }
            }
            return shown.size() == 1;
        });
        // Checked again after the wait, so a timeout fails with the number of visible fragments.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Builds the WrapFragmentActivity (from "home") that the last tap started; returns its fragment. */
    private static Fragment wrapped(FragmentActivity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Screens opened from the home screen carry "from" set to "home".
        assertEquals("home", intent.getStringExtra("from"));
        return shown(Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get(), R.id.main_fram);
    }

    private static Intent tap(FragmentActivity activity, GridView grid, int position) {
        // The system clock moves one second forward before each tap, so taps never share an
        // instant.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        grid.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** "Activity page" of a started web page: its class and the end of its URL. */
    private static String page(Intent intent) {
        String url = intent.getStringExtra("webviewurl");
        return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + (url == null ? "" : url.replaceAll(".*/", ""));
    }

}
