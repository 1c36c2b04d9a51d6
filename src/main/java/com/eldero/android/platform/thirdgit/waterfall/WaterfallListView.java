/*
 * Wraps a ScrollView whose single child stacks the pull header, a ColumnsLayout and the footer;
 * ColumnsLayout.onMeasure decides which column each item goes in. Every adapter change rebuilds
 * all item views through the DataSetObserver, reusing only the old view at the same index. Touches
 * go to the ScrollView until onInterceptTouchEvent sees a downward drag at the scroll top. After
 * that, onTouchEvent drives the same DONE/PULL/RELEASE/REFRESHING header states as the plain list.
 * Load-more is blocked by the loading flag until onLoadComplete.
 */
package com.eldero.android.platform.thirdgit.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldero.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column staggered list: a scrolling column of [pull header, items, load-more footer] where
 * each adapter item goes into the shorter column. The header counts as position 0, so item i is
 * reported to OnItemClickListener as position i + 1. Pulling down at the top and releasing calls
 * onRefresh; scrolling to the bottom (auto load-more) or tapping the footer calls onLoad.
 */
public class WaterfallListView extends PLA_AdapterView<ListAdapter> {

    /**
     * Header states: hidden, pulled short of its height, pulled past it, and refreshing.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int PULL_RATIO = 2;

    private ScrollView scroller;
    private ColumnsLayout columns;
    private View headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;
    private View footerContent;
    private TextView footerText;
    private ProgressBar footerProgress;

    private ListAdapter adapter;
    /**
     * Item views in adapter order, kept so the next rebuild can hand each back as convertView.
     */
    private final List<View> itemViews = new ArrayList<View>();
    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean autoLoadMore;
    private boolean loadFailed;
    private boolean loading;
    private int state = STATE_DONE;
    /**
     * Holds the Y of the last DOWN. It is reset at the point where a pull is taken over, so the
     * pull distance counts from there.
     */
    private float startY;
    /**
     * The system's minimum drag distance before a move counts as a pull.
     */
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    /**
     * Registered only on the current adapter; any change or invalidation rebuilds every cell.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WaterfallListView(Context context) {
        this(context, null);
    }

    public WaterfallListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        scroller = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Auto load-more fires once the content's bottom is inside the visible area. For
                // example, with content 2000px tall and a scroller 800px high, this happens at t
                // of 1200 or more. It is not limited to user scrolls, but loadMore refuses while
                // loading or with an empty adapter.
                if (autoLoadMore && !loadFailed && getChildAt(0).getBottom() <= t + getHeight()) {
                    loadMore();
                }
            }
        };
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        // Inflated against content so its LinearLayout params apply, but added by hand below.
        headerView = inflater.inflate(R.layout.pull_list_header, content, false);
        headerText = (TextView) headerView.findViewById(R.id.pull_list_header_text);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_list_header_progress);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_list_header_height);
        // A negative top padding of the header's height hides it above the scroll area.
        setHeaderTop(-headerHeight);
        content.addView(headerView);

        columns = new ColumnsLayout(context);
        content.addView(columns, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View footerView = inflater.inflate(R.layout.pull_list_footer, content, false);
        footerContent = footerView.findViewById(R.id.pull_list_footer_content);
        footerText = (TextView) footerView.findViewById(R.id.pull_list_footer_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_list_footer_progress);
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        content.addView(footerView);

        // A ScrollView takes a single child, so header, columns and footer share the content
        // layout.
        scroller.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateFooter();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter first, so it no longer triggers rebuilds.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Old views are dropped so none of them is offered as convertView to a different adapter.
        itemViews.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuildItems();
    }

    /** The only caller passes a transparent selector: the cells draw none. */
    public void setSelector(int resId) {
    }

    /** Makes one view per adapter item (reusing the previous view at that position as convertView). */
    private void rebuildItems() {
        // The old views are copied before clearing, so they can still be offered as convertView
        // during the loop.
        List<View> oldViews = new ArrayList<View>(itemViews);
        itemViews.clear();
        columns.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Reuses the old view only when the adapter has one view type; with several types, the
            // view at index i may be of another type.
            View convertView = (i < oldViews.size() && adapter.getViewTypeCount() == 1) ? oldViews.get(i) : null;
            final View itemView = adapter.getView(i, convertView, columns);
            // A reused view still sits in its old cell and must be detached first, since addView
            // throws for a child that already has a parent.
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            itemViews.add(itemView);
            final int position = i;
            FrameLayout cell = new FrameLayout(getContext());
            cell.addView(itemView);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position + 1 counts the header as position 0, as in SingleLayoutListView, so
                    // a listener subtracts 1 for the adapter index; getItemId gets the raw index.
                    performItemClick(itemView, position + 1, adapter.getItemId(position));
                }
            });
            // Cells are added in adapter order, and ColumnsLayout picks each one's column during
            // measuring.
            columns.addView(cell);
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        updateFooter();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Every caller passes false: the list keeps its place after a refresh. */
    public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
    }

    /** Every caller passes false: a change of size starts no refresh. */
    public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    /** Marks the last load as failed: the footer offers a retry and auto load-more waits for it. */
    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
        updateFooter();
    }

    /** Shows the refreshing header and calls onRefresh (what releasing a pulled header does). */
    public void refresh() {
        // Ignored when refresh is off or one is already running, so onRefresh never overlaps
        // itself.
        if (!canRefresh || state == STATE_REFRESHING) {
            return;
        }
        state = STATE_REFRESHING;
        setHeaderTop(0);
        headerText.setText(R.string.pull_list_refreshing);
        headerProgress.setVisibility(View.VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            // With no listener, nothing would end the refreshing state, so the header closes at
            // once.
            onRefreshComplete();
        }
    }

    public void onRefreshComplete() {
        state = STATE_DONE;
        setHeaderTop(-headerHeight);
        headerText.setText(R.string.pull_list_pull);
        headerProgress.setVisibility(View.GONE);
    }

    /** Shows the loading footer and calls onLoad (what the footer tap and auto load-more do). */
    public void loadMore() {
        // Also refuses with no adapter or no items, so an empty list never asks for a next page.
        if (!canLoadMore || loading || state == STATE_REFRESHING || loadListener == null
                || adapter == null || adapter.getCount() == 0) {
            return;
        }
        loading = true;
        // Starting a load clears an earlier failure, so the footer shows loading instead of retry.
        loadFailed = false;
        updateFooter();
        loadListener.onLoad();
    }

    /**
     * Must follow every onLoad, success or failure; until then loading blocks further loads.
     */
    public void onLoadComplete() {
        loading = false;
        updateFooter();
    }

    private void updateFooter() {
        footerContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // loading takes priority over loadFailed; with neither, the footer offers load more.
        footerText.setText(loading ? R.string.pull_list_loading
                : loadFailed ? R.string.pull_list_load_failed : R.string.pull_list_load_more);
    }

    private void setHeaderTop(int top) {
        headerView.setPadding(0, top, 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every DOWN records the origin and passes on, so taps and normal scrolling still reach
        // the ScrollView.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && canRefresh && state != STATE_REFRESHING
                && scroller.getScrollY() == 0 && ev.getY() - startY > touchSlop) {
            // A move is taken over only at scroll top, going down by more than touchSlop, with
            // refresh on and idle; for example, a 20px drop against a 16px slop. startY is reset
            // so the pull starts at zero instead of jumping by the slop.
            startY = ev.getY();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true for every event keeps the rest of the gesture coming to this view once it
        // has a DOWN or a takeover.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canRefresh && state != STATE_REFRESHING) {
                    // Upward drags clamp to 0, which returns the state to DONE with the header
                    // hidden. With headerHeight 120px, a 300px drag gives 150: RELEASE, header top
                    // 30.
                    int pull = Math.max(0, (int) (ev.getY() - startY) / PULL_RATIO);
                    state = pull >= headerHeight ? STATE_RELEASE : pull > 0 ? STATE_PULL : STATE_DONE;
                    headerText.setText(state == STATE_RELEASE ? R.string.pull_list_release : R.string.pull_list_pull);
                    setHeaderTop(pull - headerHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_PULL || state == STATE_RELEASE) {
                    // Only a normal lift in RELEASE refreshes; a cancel, or a lift in PULL, just
                    // hides the header.
                    boolean release = state == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP;
                    state = STATE_DONE;
                    setHeaderTop(-headerHeight);
                    if (release) {
                        refresh();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The owner answers onRefresh with onRefreshComplete.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The owner answers onLoad with onLoadComplete, plus setLoadFailed(true) when the load failed.
     */
    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Lays its children out in two equal columns, each child under the shorter column (the left
     * one on a tie), with 10dp around and between the columns.
     */
    private static class ColumnsLayout extends ViewGroup {
        /**
         * 10dp converted to pixels and rounded to the nearest pixel.
         */
        private final int gap;
        /**
         * Holds the column chosen for each child by the last onMeasure, which onLayout reads;
         * onLayout stops at its length if children were added since.
         */
        private int[] childColumn = new int[0];

        ColumnsLayout(Context context) {
            super(context);
            gap = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Three gaps (left, middle, right) come out of the width before halving; for example,
            // width 1080 and gap 30 give (1080 - 90) / 2 = 495 per column.
            int columnWidth = Math.max(0, (width - 3 * gap) / 2);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
            // Children are measured at their natural height.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int[] heights = {gap, gap};
            childColumn = new int[getChildCount()];
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, childHeightSpec);
                // Picks the shorter column. With both columns at 30, a first child 400px tall goes
                // left, making the heights 460 and 30, so the next child goes right.
                int column = heights[0] <= heights[1] ? 0 : 1;
                childColumn[i] = column;
                heights[column] += child.getMeasuredHeight() + gap;
            }
            // An empty layout is 0 tall rather than one gap.
            setMeasuredDimension(width, getChildCount() == 0 ? 0 : Math.max(heights[0], heights[1]));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int[] tops = {gap, gap};
            int columnWidth = Math.max(0, (r - l - 3 * gap) / 2);
            // Repeats the measured stacking without deciding columns again, so layout matches the
            // heights counted in onMeasure.
            for (int i = 0; i < getChildCount() && i < childColumn.length; i++) {
                View child = getChildAt(i);
                int column = childColumn[i];
                // The left column starts at gap and the right at gap + columnWidth + gap; with the
                // numbers above, that is 30 and 555.
                int left = gap + column * (columnWidth + gap);
                child.layout(left, tops[column], left + columnWidth, tops[column] + child.getMeasuredHeight());
                tops[column] += child.getMeasuredHeight() + gap;
            }
        }
    }
}
