/*
 * A runnable that reschedules itself drives the page turns. The autoScroll flag records whether it
 * should be running, so attaching to a window restarts it, while detaching only cancels the
 * pending post.
 */
package com.eldero.android.platform.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that, between startAutoScroll and stopAutoScroll, turns to the next page every
 * INTERVAL ms (after the last page it goes back to the first).
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long INTERVAL = 3000;

    /**
     * Survives a detach, so onAttachedToWindow knows to resume.
     */
    private boolean autoScroll;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The page index wraps: with 3 pages, item 2 goes to (2+1)%3 = 0. With one page or
                // none, the runnable only reposts itself.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing any pending post first keeps repeated calls from running two chains at once.
        removeCallbacks(nextPage);
        autoScroll = true;
        postDelayed(nextPage, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(nextPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(nextPage);
            postDelayed(nextPage, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the pending post without touching autoScroll.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
