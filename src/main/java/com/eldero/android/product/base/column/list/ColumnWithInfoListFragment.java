/*
 * Shows a category page made of three parts: an optional title bar, a pull-to-refresh list and a
 * banner header. In the list, each resource column read from the local resource store is followed
 * by its info items, and the banner is fed by the first column's banner id. onActivityCreated
 * reads the arguments, builds the list and banner header, then creates one Handler shared by
 * ResourceManager and AttachmentRequester and starts loading. Both helpers report back through
 * that handler, whose message code picks the next step: show the banner, re-read columns, re-query
 * info, or rebuild the list. Rebuilding merges columnList with the latest info items into
 * mergedList, which the adapter shows and the click listener indexes.
 */
package com.eldero.android.product.base.column.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.utils.DisplayUtils;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.platform.widget.AutoScrollViewPager;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.infolist.BannerPagerAdapter;
import com.eldero.android.product.base.infolist.InfoListAdapter;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.columnwithinfolist)
public class ColumnWithInfoListFragment extends BaseFragment implements ProductTitleBar.TitleBarListener {
    @ViewInject(R.id.titlebar)
    private ProductTitleBar titleBar;//头部
    @ViewInject(R.id.list_nodata_layout)
    private LinearLayout noDataLayout;
    @ViewInject(R.id.columnindex_list)
    private SingleLayoutListView listView;
    private InfoListAdapter listAdapter;

    /**
     * Created in initAdapters and handed to both requesters, so every loading reply arrives here.
     */
    private Handler handler;
    private ResourceManager columnDao;//资源栏目管理类
    /**
     * Used as both the channel id and the parent id in the column query, and as the id for the
     * remote channel fetch.
     */
    private String cateId;
    /**
     * Banner id of the first column; when it is empty the banner header is removed from the list.
     */
    private String firstColumnId;

    private String title;
    /**
     * Only the exact value "show" makes the title bar visible.
     */
    private String showTopBar;

    /**
     * Refilled in place on each column load; this is also the list handed to the adapter when it
     * is created.
     */
    private ArrayList<ResourceEntity> columnList = new ArrayList<>();//资源栏目列表
    /**
     * Info items last bound to the list; left unchanged when a list result comes back empty.
     */
    private ArrayList<InfoItem> columnInfoList = new ArrayList<>();//资源栏目信息列表
    /**
     * Last result of the column query; the handler's fallback branch checks its size to choose the
     * empty view.
     */
    private List<ResourceEntity> columnDbList = new ArrayList<>();//通过栏目id查询的列表
    protected List<InfoItem> infoItems = new ArrayList<>();
    /**
     * Flat rows given to the adapter: a tag row per column followed by that column's items;
     * clicked positions index into it after the header offset.
     */
    ArrayList<InfoItem> mergedList = new ArrayList<InfoItem>();// 合并列表
    /**
     * Comma-joined resource ids of the current columns, for example "5,8"; it keeps its value from
     * the last non-empty column load and is reused on MSG_INFO_RELOAD.
     */
    private String idsString = "";

    protected AutoScrollViewPager bannerPager;//轮播图
    protected LinearLayout bannerDots;//轮播图的点
    protected TextView bannerTitle;//轮播图的标题

    protected View headerView;//轮播图的头部
    protected BannerPagerAdapter bannerAdapter;
    protected List<InfoItem> bannerItems = new ArrayList<>();

    protected AttachmentRequester infoPresenter;//资讯请求类
    /**
     * Holds the raw pager position, which can be far above the item count, so every use takes it
     * modulo bannerItems.size().
     */
    protected int bannerIndex = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Drops callbacks and messages still queued at the moment of pausing; replies posted later
        // are still handled.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initListView reads the title and showTopBar set here, and the header must
        // be in the list before initAdapters attaches the adapter and starts loading.
        loadArguments();
        initListView();//初始化视图
        initAdapters();//初始化资讯或者栏目
    }

    /**
     * Without arguments all three fields stay null, so the title bar is hidden and the column
     * query runs with a null id.
     */
    public void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title", "");
            cateId = args.getString("cateId");//栏目id
            showTopBar = args.getString("showtopbar");//是否显示标题栏
        }
    }

    /**
     * 初始化视图
     */
    private void initListView() {
        // Load more starts off; bindListData turns it on once there are two or more columns.
        listView.setCanLoadMore(false);//是否加载更多
        listView.setAutoLoadMore(false);//是否自动加载
        listView.setCanRefresh(true);//是否刷新视图
        listView.setMoveToFirstItemAfterRefresh(false);// 是否移动到第一个item
        listView.setDoRefreshOnUIChanged(false);//是否在UI改变的时候刷新
        listView.setOnRefreshListener(refreshListener);//设置刷新回调
        listView.setOnLoadListener(loadListener);//设置加载回调
        listView.setOnItemClickListener(itemClickListener);//设置点击回调
        // 轮播图的头部（与 BannerInfoListFragment 同一布局）
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.content_banner_header, listView, false);
        bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.content_banner_pager);
        bannerDots = (LinearLayout) headerView.findViewById(R.id.content_banner_dots);
        bannerTitle = (TextView) headerView.findViewById(R.id.content_banner_title);
        bannerPager.addOnPageChangeListener(bannerPageListener);
        // Added as a non-selectable header; loadColumns or the handler's empty-data branch may
        // remove it later.
        listView.addHeaderView(headerView, null, false);

        titleBar.setOnTopBackImgClickListener(this); //设置点击回调
        // The constant is compared first, so a null showTopBar hides the bar without throwing.
        if ("show".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitleStyle(R.color.white, 0, title, R.color.product_main_color, 0);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * new Handler() binds to the looper of the thread that calls initAdapters, which is the main
     * thread here, so handleMessage can touch the views.
     */
    @SuppressLint("HandlerLeak")
    public void initAdapters() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AttachmentRequester.MSG_LOADED) {
                    // The banner list arrives in the message Bundle under "infolist"; an absent or
                    // empty list leaves the current banner as it is.
                    ArrayList<InfoItem> list = (ArrayList<InfoItem>) msg.getData().getSerializable("infolist");
                    if (list != null && list.size() > 0) {
                        showBanner(list);
                    }
                } else if (msg.what == ResourceManager.MODE_DEFAULT) {
                    // Re-reads the columns from the store, which also issues new banner and info
                    // requests for them.
                    loadColumns();
                } else if (msg.what == AttachmentRequester.MSG_INFO_RELOAD) {
                    // Re-queries with the ids from the last column load without rebuilding them.
                    infoPresenter.queryInfoList(idsString);
                } else if (msg.what == 123) {
                    // Unlike the banner reply, the list result is carried in msg.obj rather than
                    // in a Bundle.
                    listView.onRefreshComplete();//下拉刷新的关闭操作
                    ArrayList<InfoItem> infoList = (ArrayList<InfoItem>) msg.obj;
                    // Clears the previous list object before the field is pointed at the new one.
                    infoItems.clear();
                    infoItems = infoList;
                    updateListView();
                } else {
                    // Any other code ends a pull to refresh and toggles the empty view by whether
                    // the last column query found anything.
                    listView.onRefreshComplete();
                    if (columnDbList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        // With no columns the banner header is dropped as well, and nothing in
                        // this class adds it back.
                        listView.removeHeaderView(headerView);
                    }
                }
                super.handleMessage(msg);
            }
        };
        // The adapter starts with columnInfoList, but bindListData later passes it mergedList
        // instead.
        listAdapter = new InfoListAdapter(getActivity(), columnList, columnInfoList);
        listView.setAdapter(listAdapter);
        columnDao = new ResourceManager(getActivity(), handler);
        infoPresenter = new AttachmentRequester(getActivity(), handler);
        loadData();
    }

    private void loadData() {
        // Hides the empty view on every load and refresh; the handler's fallback branch shows it
        // again when no columns were found.
        noDataLayout.setVisibility(View.GONE);
        // Columns already stored locally are shown first, and then the channel's resources are
        // requested; a MODE_DEFAULT message makes the handler reload the columns.
        loadColumns();
        columnDao.fetchChannelResourcesAlt(cateId);
    }

    /**
     * 加载栏目列表
     */
    protected void loadColumns() {
        List<String> columnIds = new ArrayList<>();
        columnDbList = columnDao.queryResourcesByChannelAndParent(cateId, cateId);
        columnList.clear();
        columnList.addAll(columnDbList);
        // With no columns nothing is requested, and idsString keeps its previous value.
        if (columnList.size() > 0) {
            firstColumnId = columnDbList.get(0).getBannerId();
            if (StringUtils.isEmpty(firstColumnId)) {
                // The banner is still requested below, even with an empty id.
                listView.removeHeaderView(headerView);
            }
            requestBannerInfo();
            // The ids are built with a leading comma that requestInfoList strips: ids 5 and 8 give
            // ",5,8" and then "5,8".
            idsString = "";
            for (ResourceEntity resource : columnList) {
                idsString = idsString + "," + resource.getResourceId();
            }
            requestInfoList();
        }
    }

    /**
     * 请求各栏目的资讯
     */
    private void requestInfoList() {
        // Relies on the leading comma added by loadColumns; calling this again without rebuilding
        // idsString would cut off the first character of the first id.
        idsString = idsString.substring(1);
        // Queries with the joined ids and then requests page 1 for the same ids.
        infoPresenter.queryInfoList(idsString);
        infoPresenter.requestInfoList(idsString, "", "", "", 1, false);
    }

    /**
     * 更新列表
     */
    protected void updateListView() {
        // An empty result keeps the previous items on screen instead of clearing them.
        if (infoItems.size() > 0) {
            columnInfoList.clear();
            columnInfoList.addAll(infoItems);
        }
        bindListData(columnList, columnInfoList);
    }

    /**
     * 绑定数据
     */
    public void bindListData(final ArrayList<ResourceEntity> columnList, ArrayList<InfoItem> infoList) {
        // Load more is on only with two or more columns, and even then the load listener just
        // closes the footer.
        if (columnList == null || columnList.size() < 2) {
            listView.setCanLoadMore(false);//是否加载更多
            listView.setAutoLoadMore(false);//是否自动加载
        } else {
            listView.setCanLoadMore(true);
            listView.setAutoLoadMore(true);
        }
        // A new list is built on each bind and stored in the field, so the click listener always
        // sees the rows now shown.
        mergedList = new ArrayList<InfoItem>();
        for (ResourceEntity column : columnList) {
            String _columnId = column.getResourceId();
            // The tag row carries only the column's name and id and marks the start of that
            // column's section.
            InfoItem itemTag = new InfoItem();
            itemTag.setResourceName(column.getResourceName());
            itemTag.setResourceId(_columnId);
            mergedList.add(itemTag);

            // Example: columns A and B with items a1(A), b1(B), a2(A) give [tag A, a1, a2, tag B,
            // b1]; items whose resource id matches no column are left out, and each item needs a
            // non-null resource id.
            for (InfoItem infoItem : infoList) {
                if (infoItem.getResourceId().equals(_columnId)) {
                    mergedList.add(infoItem);
                }
            }
        }
        listAdapter.updateData(columnList, mergedList);
    }

    /**
     * 请求轮播视图
     */
    public void requestBannerInfo() {
        // Requests page 1 for the first column's banner id, which is sent even when it is empty.
        infoPresenter.request(firstColumnId, "", "", "", 1, true);
    }

    /**
     * 添加轮播视图信息
     */
    protected void showBanner(List<InfoItem> list) {
        //设置轮播图内容
        if (AppConstants.BANNER_AUTO_SCROLL) {
            // Auto scroll is stopped before the adapter is swapped and restarted afterwards, both
            // only when BANNER_AUTO_SCROLL is set.
            bannerPager.stopAutoScroll();//停止滚动
        }
        bannerItems = list;
        // When the fragment is detached, bannerItems is still replaced but nothing is shown.
        if (getActivity() != null) {
            bannerAdapter = new BannerPagerAdapter(getActivity(), bannerItems);
            bannerPager.setAdapter(bannerAdapter);
            if (bannerItems.size() > 1) {
                // Starts far from position 0 at a multiple of the size, so the position modulo the
                // size is 0: with 3 items the pager starts at 1500, and 1500 % 3 = 0 matches the
                // bannerIndex of 0 set below. A single item stays at position 0.
                bannerPager.setCurrentItem(bannerItems.size() * 500);
            }
            bannerIndex = 0;//下标
            // The list is not empty here, because the handler calls showBanner only with a
            // non-empty list.
            bannerTitle.setText(bannerItems.get(bannerIndex).getTitle());//底部显示标题
            refreshBannerDots();//点的显示
            if (AppConstants.BANNER_AUTO_SCROLL) {
                bannerPager.startAutoScroll();//开始滚动
            }
        }
    }

    /**
     * Rebuilds one dot per banner item and highlights the one at bannerIndex modulo the size; with
     * an empty list the loop does not run, so the modulo is never computed.
     */
    public void refreshBannerDots() {
        bannerDots.removeAllViews();//先删除之前所有的点

        TextView[] dots = new TextView[bannerItems.size()];//点的个数
        for (int i = 0; i < bannerItems.size(); i++) {
            if (getActivity() != null) {
                // dist is 2dp in pixels, so each dot is 8dp wide (dist * 4), 2dp tall, with a 4dp
                // right margin (dist * 2).
                int dist = DisplayUtils.dip2px(getActivity(), 2.0F);// 2dp对应的像素
                TextView tv = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        dist * 4, dist);
                params.setMargins(0, 0, dist * 2, 0);
                tv.setLayoutParams(params);
                dots[i] = tv;
                if (i == bannerIndex % bannerItems.size()) {
                    dots[i].setBackgroundResource(R.drawable.infolist_banner_select);
                } else {
                    dots[i].setBackgroundResource(R.drawable.infolist_banner_normal);
                }
                bannerDots.addView(dots[i]);// 添加点
            }
        }
    }

    /**
     * 轮播的改变监听
     */
    public ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float v, int v1) {

        }

        @Override
        public void onPageSelected(int position) {
            // position is the pager's raw position: for example, 1501 with 3 items maps to item 1
            // (1501 % 3).
            bannerIndex = position;//记录当前位置
            refreshBannerDots();
            bannerTitle.setText(bannerItems.get(bannerIndex % bannerItems.size()).getTitle());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 刷新数据监听
     */
    public SingleLayoutListView.OnRefreshListener refreshListener = new SingleLayoutListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Takes the same path as the first load; the spinner closes when the handler gets code
            // 123 or a code that no branch matches.
            loadData();
        }
    };

    /**
     * 加载更多监听
     */
    public SingleLayoutListView.OnLoadListener loadListener = new SingleLayoutListView.OnLoadListener() {
        @Override
        public void onLoad() {
            // Closes the footer at once, so no further page is ever fetched.
            listView.onLoadMoreComplete();//加载更多的关闭操作
        }
    };

    /**
     * 点击监听
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // List positions run ahead of mergedList by the header rows (the pull header and, while
            // shown, the banner). Only rows with a non-empty link URL open anything.
            int index = i - listView.getHeaderViewsCount();
            if (mergedList.size() > 0 && !StringUtils.isEmpty(mergedList.get(index).getLinkUrl())) {
                // The clicked row's item goes to ContentRouter; a null intent is ignored, and any
                // result returns to the activity under request code 3.
                Intent intent = ContentRouter.createIntent(getActivity(), mergedList.get(index), "", "", mergedList.get(index).getExtra());
                if (intent != null) {
                    getActivity().startActivityForResult(intent, 3);
                }
            }
        }
    };

    @Override
    public void onTopBackImgClick(String tag) {
        // Closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
