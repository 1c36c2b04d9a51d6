/*
 * Opens the search screen from the main screen's search bar and checks keyword search against the
 * server's own data file. It covers the listed titles, opening a result, the back button, a blank
 * keyword and a search with no match. Expected titles are computed from the same JSON the server
 * serves, so the test follows changes to that data.
 */
package com.eldero.android.search;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.product.application.control.activity.MainActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchInfoTest {

    private SearchInfoActivity search;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Each test starts at the main screen and taps the search bar, so the search activity is
        // built from the intent the app itself creates.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.top_search_rl).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchInfoActivity.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchInfoActivity.class, intent).setup().get();
    }

    /**
     * Types the keyword and presses search. Results arrive later, so callers wait on the list.
     */
    private void find(String keyword) {
        ((EditText) search.findViewById(R.id.search_keyword)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
    }

    /** Titles in the server's data that hold the keyword. */
    private static List<String> titlesWith(String keyword) throws Exception {
        // Reads the infos array of the data file and keeps the titles that contain the keyword as
        // a plain substring.
        JSONArray infos = new JSONObject(new String(Files.readAllBytes(TestSupport.data().toPath()),
                StandardCharsets.UTF_8)).getJSONArray("infos");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < infos.length(); i++) {
            String title = infos.getJSONObject(i).getString("title");
            if (title.contains(keyword)) {
                titles.add(title);
            }
        }
        return titles;
    }

    @Test
    public void keywordListsMatchingInfosAndOpensOne() throws Exception {
        final ListView list = (ListView) search.findViewById(R.id.search_results);
        List<String> expected = titlesWith("指南");
        // More than one match is required, so the check covers a real list and not a single row.
        assertTrue(expected.size() > 1);
        find("指南");
        // An equal count, together with containsAll below, means the list holds the expected
        // titles in any order.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == expected.size()));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < expected.size(); i++) {
            shown.add(((InfoItem) list.getAdapter().getItem(i)).getTitle());
        }
        assertTrue(shown.containsAll(expected));
        assertEquals(View.GONE, search.findViewById(R.id.search_none).getVisibility());

        // Moves the shadow clock a second so a repeat-click window does not drop the item click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        InfoItem first = (InfoItem) list.getAdapter().getItem(0);
        // Clicks position 0 with the row view the adapter builds for it. The started intent must
        // carry that item's id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(WrapFragmentActivity.class.getName(), opened.getComponent().getClassName());
        InfoItem passed = (InfoItem) opened.getBundleExtra("bundle").getSerializable("listEntity");
        assertEquals(first.getId(), passed.getId());

        search.findViewById(R.id.product_title_bar_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void emptyKeywordRefusedAndNoMatchSaysNothingFound() throws Exception {
        // A keyword of only spaces counts as empty, and the toast asks for a keyword.
        find("  ");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        final View none = search.findViewById(R.id.search_none);
        find("没有这样的标题");
        // A keyword with no match shows the search_none view and leaves the list empty.
        assertTrue(TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE));
        assertEquals(0, ((ListView) search.findViewById(R.id.search_results)).getAdapter().getCount());
    }
}
