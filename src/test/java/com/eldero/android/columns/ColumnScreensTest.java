/*
 * Tests the column screens against the stub server through the launcher, WrapFragmentActivity and
 * ResourceManager. forgetChannel200 runs before and after each test, so channel 200 starts without
 * stored columns or flag and its first fetch splits them as on a new install. The screen tests
 * click through tabs, the column editor, the more-channel dialog and the activities started,
 * building each next activity from the Intent the last one started. The ResourceManager tests
 * collect its Handler messages and take them one at a time with answer, which expects exactly one
 * new message for each request.
 */
package com.eldero.android.columns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.product.application.control.activity.MainActivity;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.classify.fragment.ColumnManageFragment;
import com.eldero.android.product.base.classify.fragment.ColumnMultiFragment;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.base.classify.resource.ResourceParser;
import com.eldero.android.product.base.flag.FlagEntity;
import com.eldero.android.product.base.info.list.InfoListFragment;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.config.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import static com.eldero.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Column tabs and their editor, the column grid, the column list, the server's flag. */
@RunWith(RobolectricTestRunner.class)
public class ColumnScreensTest {

    /**
     * The six columns of channel 200 that a first start shows as tabs, in order.
     */
    private static final List<String> SHOWN = Arrays.asList("头条", "图说", "瀑布流", "焦点", "视听", "综合");

    /** xUtils keeps the database open across tests: each starts channel 200 as on a first start. */
    @Before
    @After
    public void forgetChannel200() throws Exception {
        TestSupport.startServer();
        // Opens the database with the same name and version as the rest of the tests so the delete
        // reaches the stored rows.
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("jnzwfw.db").setDbVersion(4).setAllowTransaction(true));
        // Removes the stored columns of channel 200 and its flag, so the next fetch treats the
        // server's list as new.
        db.delete(ResourceEntity.class, WhereBuilder.b("channelid", "=", "200"));
        db.delete(FlagEntity.class, WhereBuilder.b("id", "=", "200"));
    }

    @Test
    public void homeTabsFollowTheColumnEditorAndSurviveARestart() throws Exception {
        // Tabs follow the server's answer, hence the wait for the full list below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.ac_tab_layout);
        assertTrue(waitFor(() -> SHOWN.equals(tabNames(tabs))));
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        // Selects 瀑布流 before opening the editor.
        tabs.getTabAt(2).select();
        // Opens the column editor in place of the tabs.
        activity.findViewById(R.id.toggle_drop).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.gridview_ydy) != null));
        GridView grid = (GridView) activity.findViewById(R.id.gridview_ydy);
        ListView hidden = (ListView) activity.findViewById(R.id.listview_more);
        // Six shown columns in the grid and three hidden ones in the list: 专题, 办事大厅 and 办件公示.
        assertTrue(waitFor(() -> grid.getCount() == 6 && hidden.getCount() == 3));
        assertFalse(tabs.isShown());

        // Moving 专题 out of the hidden list leaves 办事大厅 and 办件公示 there.
        hidden.performItemClick(null, 0, 0); // 专题: added at the end, with a tab
        assertEquals("专题", tabs.getTabAt(6).getText());
        activity.findViewById(R.id.toggle_edit).performClick();
        // A condition that is true at once, so this idles the main looper a single time and lets
        // the grid rebuild its cells.
        waitFor(() -> true);
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.img_delete).getVisibility()); // fixed
        grid.getChildAt(2).findViewById(R.id.img_delete).performClick(); // 瀑布流 to the hidden list
        waitFor(() -> true);
        // Index 2 because the hidden list now holds 办事大厅, 办件公示 and the removed 瀑布流 at its end.
        assertEquals("瀑布流", ((ResourceEntity) hidden.getAdapter().getItem(2)).getResourceName());
        View target = grid.getChildAt(2);
        // Calls the listener directly to pick up position 4, 综合; the grid is now [头条, 图说, 焦点, 视听,
        // 综合, 专题].
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(4), 4, 4)); // 综合
        // One move over the centre of child 2 (焦点) calls reorderItems(4, 2), giving [头条, 图说, 综合,
        // 焦点, 视听, 专题]; the up ends the drag.
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 0));
        }
        // Ending edit mode saves the order and rebuilds the tabs from it, giving the list checked
        // below.
        activity.findViewById(R.id.toggle_edit).performClick(); // done: saved, tabs rebuilt
        List<String> saved = Arrays.asList("头条", "图说", "综合", "焦点", "视听", "专题");
        assertEquals(saved, tabNames(tabs));

        // Back closes the editor and shows the tabs again; it does not close the activity.
        activity.onBackPressed();
        assertTrue(tabs.isShown());
        assertFalse(activity.isFinishing());
        // Tab 2 is now 综合; the check below expects its page, resource id 206, to be the only one
        // marked visible.
        tabs.getTabAt(2).select();
        waitFor(() -> true);
        Fragment columns = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(columns instanceof ColumnManageFragment);
        for (Fragment page : columns.getChildFragmentManager().getFragments()) {
            // Each page of ColumnManageFragment must be visible only if it is the selected column.
            assertEquals(page.getUserVisibleHint(), "206".equals(page.getArguments().getString("resourceid")));
        }

        // A new activity reads the saved columns back from the database, so the tabs keep the
        // edited order.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs2 = (TabLayout) restarted.findViewById(R.id.ac_tab_layout);
        assertTrue(waitFor(() -> saved.equals(tabNames(tabs2))));
    }

    @Test
    public void backClosesTheEditorOfAChannelOpenedFromAnInfo() throws Exception {
        // An info of type 9 pointing at channel 200, opened the way an info tap would open it.
        InfoItem jump = InfoItem.fromJson(new JSONObject("{\"id\":\"20600\",\"infoType\":\"9\",\"targetId\":\"200\",\"targetTitle\":\"要闻\"}"));
        // The empty strings and 0 are the other arguments that createIntent takes; the test only
        // needs the target in the info.
        Intent intent = ContentRouter.createIntent(RuntimeEnvironment.getApplication(), jump, "", "", 0);
        WrapFragmentActivity activity = Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get();
        // The channel screen opened from the info has the same editor toggle as the home screen.
        activity.findViewById(R.id.toggle_drop).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.gridview_ydy) != null));
        // The first back only closes the editor; the second one finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.ac_tab_layout).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void columnGridShowsTheChannelsColumnsAndOpensOne() throws Exception {
        // The more-channel dialog's first entry is 栏目, channel 300.
        WrapFragmentActivity screen = openMoreChannel(0); // 栏目, channel 300
        GridView grid = (GridView) screen.findViewById(R.id.classify_level_grid);
        // Waits for the fifth cell's image too, so the check covers loaded icons and not just
        // names.
        assertTrue(waitFor(() -> grid.getChildCount() == 5
                && ((ImageView) grid.getChildAt(4).findViewById(R.id.item_img)).getDrawable() != null));
        assertEquals("在线办事", ((TextView) grid.getChildAt(4).findViewById(R.id.item_name)).getText().toString());
        // The tap starts a new activity; follow builds it and returns its fragment.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Fragment opened = follow(screen);
        assertTrue(opened instanceof InfoListFragment);
        assertEquals("301", opened.getArguments().getString("resourceid"));
    }

    @Test
    public void columnListShowsTheChildrenAndOpensOne() throws Exception {
        // The fourth entry of the dialog, 专题, opens a list of column 207's children.
        WrapFragmentActivity screen = openMoreChannel(3); // 专题, column 207
        assertEquals(Arrays.asList("法规", "解读"), rows(screen));
        // Moves the shadowed clock on a second, so this tap is not taken as coming straight after
        // the previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((ListView) screen.findViewById(R.id.classify_mult_list)).performItemClick(null, 1, 1);
        Fragment opened = follow(screen);
        assertTrue(opened instanceof ColumnMultiFragment);
        assertEquals(Arrays.asList("图解", "问答"), rows(opened.getActivity()));

        // Opened again, the flag is unchanged: the stored list stays one level deep, so back closes.
        WrapFragmentActivity again = Robolectric.buildActivity(WrapFragmentActivity.class, screen.getIntent()).setup().get();
        // Opening the same Intent again shows the same two rows.
        assertEquals(Arrays.asList("法规", "解读"), rows(again));
        // Leaves the server's answer time to arrive and be handled before back is pressed.
        long end = System.currentTimeMillis() + 500; // time for the server's answer
        waitFor(() -> System.currentTimeMillis() > end);
        // Back on the title bar must close this screen straight away; one tap is enough.
        again.findViewById(R.id.product_title_bar_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUnchangedFlagKeepsTheStoredColumnsAChangedOneRewritesThemAnErrorIsReported() throws Exception {
        List<Message> answers = new ArrayList<>();
        ResourceManager manager = manager(answers);
        // Renames a column in the server's data; the old text is kept to put back.
        String original = TestSupport.editData("政务公开", "政务公开新");
        try {
            // First fetch: the flag is new, so the answer is MODE_DEFAULT and the columns are
            // stored as sent.
            assertEquals(ResourceManager.MODE_DEFAULT, fetch(manager, answers, "300").what);
            ResourceEntity first = manager.queryResourcesByParent("300").get(0);
            assertEquals("政务公开新", first.getResourceName());
            // Renames the stored column locally to tell whether the next fetch overwrites it.
            first.setResourceName("本地");
            manager.saveResource(first, "300");
            assertTrue(waitFor(() -> "本地".equals(manager.queryResourcesByParent("300").get(0).getResourceName())));
            // Second fetch, flag unchanged: a different answer code, and the stored name is kept.
            assertEquals(123456, fetch(manager, answers, "300").what);
            // The local name survives because the unchanged flag left the stored rows alone.
            assertEquals("本地", manager.queryResourcesByParent("300").get(0).getResourceName());
        } finally {
            // In a finally block, so the server's data is put back even when an assertion fails.
            TestSupport.writeData(original);
        }
        // After the restore the server's data differs again, so the fetch rewrites the stored
        // column back to 政务公开.
        assertEquals(ResourceManager.MODE_DEFAULT, fetch(manager, answers, "300").what);
        assertEquals("政务公开", manager.queryResourcesByParent("300").get(0).getResourceName());
        // A channel the server does not know gives MSG_ERROR.
        assertEquals(AppConstants.MSG_ERROR, fetch(manager, answers, "999").what);

        // an answer that breaks off keeps the stored columns, and its flag is not kept
        ResourceParser parser = new ResourceParser(RuntimeEnvironment.getApplication(),
                x.getDb(new DbManager.DaoConfig().setDbName("jnzwfw.db").setDbVersion(4).setAllowTransaction(true)));
        // Sends the parser's messages into the same answers list as the manager's.
        Handler handler = collector(answers);
        // A complete column entry with its array left open; the two calls below close it
        // differently.
        String column = "{\"flag\":\"f1\",\"resource\":[{\"resourceid\":\"301\",\"resourcename\":\"新\",\"parid\":\"300\"}";
        // The array's second element, 1, is not a column object, so parsing fails with MSG_ERROR.
        parser.parseAndSave(column + ",1]}", handler, "300", "2");
        assertEquals(AppConstants.MSG_ERROR, answer(answers).what);
        assertEquals("政务公开", manager.queryResourcesByParent("300").get(0).getResourceName());
        // The same column with a well-formed ending parses and replaces the stored name with 新.
        parser.parseAndSave(column + "]}", handler, "300", "2");
        assertEquals(ResourceManager.MODE_DEFAULT, answer(answers).what);
        assertEquals("新", manager.queryResourcesByParent("300").get(0).getResourceName());
        // The server's answer is again taken as changed and rewrites the columns.
        assertEquals(ResourceManager.MODE_DEFAULT, fetch(manager, answers, "300").what);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFirstSixColumnsAreShownTheRestHiddenAndASavedChoiceKeepsItsSplit() throws Exception {
        List<Message> answers = new ArrayList<>();
        ResourceManager manager = manager(answers);
        // Stores channel 200's columns from the server; the answer is taken off the list but not
        // checked.
        fetch(manager, answers, "200");
        // Answers with a Bundle holding the shown and hidden columns.
        manager.loadSplitResources("200");
        Bundle split = (Bundle) answer(answers).obj;
        List<ResourceEntity> shown = (List<ResourceEntity>) split.getSerializable("isShowList");
        List<ResourceEntity> hidden = (List<ResourceEntity>) split.getSerializable("noShowList");
        // List.toString joins the two lists as "[...][...]", the first six shown and the last
        // three hidden.
        assertEquals(SHOWN + "[专题, 办事大厅, 办件公示]", "" + names(shown) + names(hidden));

        // Inserts 办件公示 at index 1, giving shown [头条, 办件公示, 图说, 瀑布流, 焦点, 视听, 综合] and hidden [专题,
        // 办事大厅].
        shown.add(1, hidden.remove(2)); // 办件公示 shown second, 图说 hidden first
        shown.get(1).setIsShow("1");
        // 图说 is now at index 2 of shown; moving it gives [图说, 专题, 办事大厅] as the hidden list.
        hidden.add(0, shown.remove(2));
        hidden.get(0).setIsShow("0");
        List<ResourceEntity> all = new ArrayList<>(shown);
        all.addAll(hidden);
        // All nine go in one call: the six shown ones first, then the three hidden ones.
        manager.saveResources(all, "200");
        // Saving happens in the background; the test waits until all nine rows and the order of
        // the last one are stored.
        assertTrue(waitFor(() -> {
            List<ResourceEntity> stored = manager.queryResourcesByParent("200");
            return stored.size() == 9 && stored.get(8).getOrderId() == 1008;
        }));
        // Loaded again, the split follows the saved flags and order rather than the first six
        // rule.
        manager.loadSplitResources("200");
        split = (Bundle) answer(answers).obj;
        assertEquals("[头条, 办件公示, 瀑布流, 焦点, 视听, 综合][图说, 专题, 办事大厅]",
                "" + names((List<ResourceEntity>) split.getSerializable("isShowList"))
                        + names((List<ResourceEntity>) split.getSerializable("noShowList")));
    }

    private static ResourceManager manager(List<Message> answers) {
        // A WrapFragmentActivity serves only as the Context the ResourceManager needs.
        Activity activity = Robolectric.buildActivity(WrapFragmentActivity.class).setup().get();
        return new ResourceManager(activity, collector(answers));
    }

    /** A handler that keeps every message it gets. */
    private static Handler collector(List<Message> answers) {
        // Built on the test thread, which here is the main looper's thread, so waitFor's idling
        // delivers its messages.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Copies each message, since the original is recycled once handleMessage returns.
                answers.add(Message.obtain(msg));
            }
        };
    }

    private static Message fetch(ResourceManager manager, List<Message> answers, String channelId) throws Exception {
        // The answer comes back through the collector handler as a Message.
        manager.fetchChannelResources(channelId);
        return answer(answers);
    }

    private static Message answer(List<Message> answers) throws Exception {
        // Expects exactly one pending answer; if a second one arrives with it, the wait fails.
        assertTrue(waitFor(() -> answers.size() == 1));
        // Removed so the next request starts again from an empty list.
        return answers.remove(0);
    }

    private static WrapFragmentActivity openMoreChannel(int index) throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout bar = (LinearLayout) launcher.findViewById(R.id.tabbar_lin);
        assertTrue(waitFor(() -> bar.getChildCount() == 5));
        // The fifth child of the bar is "more", which opens the dialog of the other channels.
        bar.getChildAt(4).performClick(); // 更多
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.morechannel_gridview)).performItemClick(null, index, index);
        // The dialog's tap starts a new activity; the caller gets the WrapFragmentActivity built
        // from it.
        return (WrapFragmentActivity) follow(launcher).getActivity();
    }

    /** Builds the activity that the given one started; returns the fragment it shows. */
    private static Fragment follow(Activity activity) {
        // getNextStartedActivity takes the Intent off the queue, so each start can be followed
        // only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Built through setup, so its fragment is attached and laid out before it is read.
        WrapFragmentActivity next = Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get();
        return next.getSupportFragmentManager().findFragmentById(R.id.main_fram);
    }

    private static List<String> rows(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.classify_mult_list);
        assertTrue(waitFor(() -> list.getCount() > 0));
        // Reads the list's ResourceEntity items, not the rows' views, so rows off screen are
        // counted too.
        return texts(list.getCount(), i -> ((ResourceEntity) list.getItemAtPosition(i)).getResourceName());
    }

    private static List<String> tabNames(TabLayout tabs) {
        // The tabs' own texts, not their views' labels.
        return texts(tabs.getTabCount(), i -> tabs.getTabAt(i).getText());
    }

    private static List<String> names(List<ResourceEntity> columns) {
        return texts(columns.size(), i -> columns.get(i).getResourceName());
    }

    private static List<String> texts(int count, IntFunction<CharSequence> text) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // String.valueOf turns a null text into "null" rather than throwing.
            texts.add(String.valueOf(text.apply(i)));
        }
        return texts;
    }
}
