/*
 * Follows a journal from the main screen's third tab into the reader. It covers the journal list,
 * downloading a zip, unpacking it into pages and showing them, reopening the journal without a
 * download, and a failed download. A listener set on the application in setUp records progress,
 * finish and failure as strings in events, and the test reads them to check the order and outcome
 * of each load. The server's data is edited so the second journal points at a zip that does not
 * exist, and the data is restored in finally.
 */
package com.eldero.android.reader;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.TestSupport;
import com.eldero.android.product.application.MyApplication;
import com.eldero.android.product.application.control.activity.MainActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.reader.control.fragment.ReaderControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Filled by the reader callback in arrival order. After a successful load, the last entry is
     * the finished event.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        ((MyApplication) RuntimeEnvironment.getApplication()).setReaderCallback(new ReaderControl.ReaderListener() {
            public void onLoadProgress(int percent) {
                events.add("progress " + percent);
            }

            public void onLoadFinished(String dir) {
                events.add("finished " + dir);
            }

            public void onLoadFailed(String msg) {
                events.add("failed " + msg);
            }
        });
    }

    /** 期刊 cell of the special channel -> journal list -> download, unpack, pages; again offline; failure. */
    @Test
    public void journalFromSpecialChannelDownloadsUnpacksShowsAndReopens() throws Exception {
        // Points the journal that used files/journal2.zip at a missing file, so the second list
        // entry fails to download.
        String original = TestSupport.editData("files/journal2.zip", "files/missing.zip");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            LinearLayout tabs = (LinearLayout) main.findViewById(R.id.tabbar_lin);
            // Tabs appear only after the channels load, so the test waits for a third child before
            // tapping it.
            assertTrue(TestSupport.waitFor(() -> tabs.getChildCount() > 2));
            tabs.getChildAt(2).performClick();
            assertTrue(TestSupport.waitFor(() -> find(main.getWindow().getDecorView(), "期刊") != null));
            View cell = find(main.getWindow().getDecorView(), "期刊");
            // find returns the label itself. Walking up to the direct child of the AdapterView
            // gives the cell and position that performItemClick needs.
            while (!(cell.getParent() instanceof AdapterView)) {
                cell = (View) cell.getParent();
            }
            AdapterView<?> grid = (AdapterView<?>) cell.getParent();
            // Takes the same one-second clock step the other tests take before a click, so a short
            // repeat-click window does not drop this one.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            grid.performItemClick(cell, grid.getPositionForView(cell), 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(88, intent.getIntExtra("type", 0));

            WrapFragmentActivity reader = Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get();
            ListView list = (ListView) reader.findViewById(R.id.reader_journal_list);
            ViewPager pages = (ViewPager) reader.findViewById(R.id.reader_pages);
            // Two journals are listed: the first can be downloaded, the second points at the
            // missing zip.
            assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
            list.performItemClick(null, 0, 0);
            assertTrue(TestSupport.waitFor(() -> pages.getVisibility() == View.VISIBLE));
            File dir = new File(MyApplication.readerLoadDir, "j1");
            // The first journal unpacks to three pages, shown from 1/3. Its zip stays in zipDir
            // and its pages go into readerLoadDir under its id j1.
            assertEquals(3, pages.getAdapter().getCount());
            assertEquals("1/3", ((TextView) reader.findViewById(R.id.reader_page_index)).getText().toString());
            assertTrue(events.contains("progress 100"));
            // The last event must be the finished event with the unpacked directory, after a
            // progress event at 100.
            assertEquals("finished " + dir.getAbsolutePath(), events.get(events.size() - 1));
            File zip = new File(MyApplication.zipDir, "j1.zip");
            assertTrue(zip.exists());
            assertTrue(new File(dir, "3.png").exists());

            // Back to the list; without the zip the unpacked journal opens at once, with no download.
            reader.findViewById(R.id.product_title_bar_back).performClick();
            assertEquals(View.VISIBLE, list.getVisibility());
            // With the zip deleted, reopening must use the unpacked pages. Nothing is downloaded,
            // the zip is not recreated and only one event is recorded.
            zip.delete();
            events.clear();
            list.performItemClick(null, 0, 0);
            assertEquals(View.VISIBLE, pages.getVisibility());
            assertEquals(3, pages.getAdapter().getCount());
            assertEquals(1, events.size());
            assertFalse(zip.exists());

            // A journal whose zip the server does not have: "下载失败".
            reader.findViewById(R.id.product_title_bar_back).performClick();
            // The second entry's zip is missing on the server, so loading reports the download
            // failure to the listener and in a toast, and the pages stay hidden.
            list.performItemClick(null, 1, 0);
            assertTrue(TestSupport.waitFor(() -> events.contains("failed 下载失败")));
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, pages.getVisibility());
        } finally {
            TestSupport.writeData(original);
        }
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals text. isShown skips
     * labels on hidden tabs, and the method returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
