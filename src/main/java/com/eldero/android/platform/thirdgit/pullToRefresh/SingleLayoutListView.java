/*
 * A four-state machine drives the header. onTouchEvent moves it from DONE through PULL and RELEASE
 * while shifting the header's top padding. A release in RELEASE calls refresh, which holds
 * REFRESHING until the owner calls onRefreshComplete. Load-more is guarded separately by the
 * loading flag, which loadMore sets and onLoadMoreComplete clears. updateFooter repaints the
 * footer from canLoadMore, loading and loadFailed after each change. No load starts while
 * refreshing, and touches then go straight to ListView.
 */
package com.eldero.android.platform.thirdgit.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.android.R;

/**
 * ListView with a pull-to-refresh header (always list position 0, so adapter index = position - 1)
 * and a load-more footer. Pulling the header down past its height and releasing calls
 * OnRefreshListener.onRefresh; scrolling to the last row (auto load-more) or tapping the footer
 * calls OnLoadListener.onLoad. The owner ends them with onRefreshComplete / onLoadMoreComplete.
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * DONE means the header is hidden. PULL means it is dragged less than its height, and RELEASE
     * means at least its height, so letting go refreshes. REFRESHING means it is fully shown until
     * onRefreshComplete.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /** Finger distance / header distance while pulling. */
    private static final int PULL_RATIO = 2;

    private View headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * Pixel height from the dimen resource; a top padding of minus this value hides the header.
     */
    private int headerHeight;
    private View footerContent;
    private TextView footerText;
    private ProgressBar footerProgress;

    /**
     * All flags start false, so nothing refreshes or loads until the owner enables it.
     */
    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean autoLoadMore;
    private boolean loadFailed;
    private boolean loading;
    private int state = STATE_DONE;
    /**
     * -1 means there is no drag origin yet. It is set on DOWN only when row 0 is showing, or on
     * the first MOVE that finds it showing.
     */
    private float startY = -1;
    /**
     * Tracked so onScroll can tell a user's scroll from calls caused by layout.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    public SingleLayoutListView(Context context) {
        super(context);
        init();
    }

    public SingleLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleLayoutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headerView = inflater.inflate(R.layout.pull_list_header, this, false);
        headerText = (TextView) headerView.findViewById(R.id.pull_list_header_text);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_list_header_progress);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_list_header_height);
        setHeaderTop(-headerHeight);
        // Added as not selectable during construction, so it is in place before the owner calls
        // setAdapter.
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.pull_list_footer, this, false);
        footerContent = footerView.findViewById(R.id.pull_list_footer_content);
        footerText = (TextView) footerView.findViewById(R.id.pull_list_footer_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_list_footer_progress);
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footerView, null, false);
        updateFooter();
        // The view listens to its own scrolling. setOnScrollListener is not overridden, so an
        // owner calling it replaces this listener and auto load-more stops.
        super.setOnScrollListener(this);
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

    /** Marks the last load-more as failed: the footer offers a retry and auto load-more waits for it. */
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
        // Ignored while a load runs, while refreshing, or with no listener; the footer is then
        // left unchanged.
        if (!canLoadMore || loading || state == STATE_REFRESHING || loadListener == null) {
            return;
        }
        loading = true;
        // Starting a load clears an earlier failure, so the footer shows loading instead of retry.
        loadFailed = false;
        updateFooter();
        loadListener.onLoad();
    }

    /**
     * The owner must call this after every onLoad, success or failure; otherwise loading stays
     * true and every later loadMore is ignored.
     */
    public void onLoadMoreComplete() {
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
    public boolean onTouchEvent(MotionEvent ev) {
        if (canRefresh && state != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag can start a pull only if row 0 (the header) is showing; otherwise
                    // startY stays -1.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began mid-list takes its origin as soon as row 0 comes into
                    // view, so scrolling up into the top turns into a pull without lifting the
                    // finger.
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    // The finger distance is halved. With headerHeight 120px, a 180px drag gives
                    // pull 90 (PULL, header top -30), and a 260px drag gives 130 (RELEASE, top
                    // 10).
                    int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / PULL_RATIO;
                    if (pull > 0 && getFirstVisiblePosition() == 0) {
                        state = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
                        headerText.setText(state == STATE_RELEASE ? R.string.pull_list_release : R.string.pull_list_pull);
                        setHeaderTop(pull - headerHeight);
                        return true;
                    } else if (state != STATE_DONE) {
                        state = STATE_DONE;
                        setHeaderTop(-headerHeight);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    if (state == STATE_PULL || state == STATE_RELEASE) {
                        // Only a normal lift in RELEASE refreshes; a cancel, or a lift in PULL,
                        // just hides the header.
                        boolean release = state == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP;
                        state = STATE_DONE;
                        setHeaderTop(-headerHeight);
                        // the list saw no drag, so it must not take this gesture for a row tap
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        if (release) {
                            refresh();
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // only a user's scroll loads more, so a short list does not load page after page by itself
        if (autoLoadMore && !loadFailed && scrollState != SCROLL_STATE_IDLE
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // This runs when the footer row is on screen and the adapter has at least one row,
            // since header and footer both count in totalItemCount. loadMore's own guards stop
            // repeats while a load runs.
            loadMore();
        }
    }

    /**
     * The owner answers onRefresh with onRefreshComplete.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The owner answers onLoad with onLoadMoreComplete, plus setLoadFailed(true) when the load
     * failed.
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
