/*
 * Builds the special channel page. It reads its arguments, shows or hides the title bar, renders
 * the locally stored columns at once and then requests fresh ones. The handler decides the second
 * pass: MODE_DEFAULT means new data was stored, so showColumns rereads and rebuilds; any other
 * code keeps what is shown. dataLoaded keeps the no-data text hidden until the server has
 * answered.
 */
package com.eldero.android.product.application.control.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.lightgrade.LightGradeViewFactory;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 专题频道（栏目id 614）：频道下每个一级栏目显示为一个轻应用视图（LightGradeViewFactory），
 * 由参数 "cateId"、"title"、"showtopbar" 决定。栏目先从本地库读出，再向服务器请求，
 * 服务器数据保存后重新读库刷新。
 */
@ContentView(R.layout.special_channel_fragment)
public class SpecialChannelFragment extends BaseFragment implements ProductTitleBar.TitleBarListener {

    @ViewInject(R.id.titlebar)
    private ProductTitleBar titleBar;
    @ViewInject(R.id.special_container)
    private LinearLayout container;
    @ViewInject(R.id.special_nodata)
    private TextView noDataView;
    @ViewInject(R.id.special_progressbar)
    private ProgressBar progressBar;
    private Handler handler;
    private ResourceManager dataLoader;
    private LightGradeViewFactory viewFactory;
    private String cateId;
    private String title;
    private String showTopBar;
    /**
     * This stays false during the first local read, so an empty local result keeps the progress
     * bar rather than showing the no-data text.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters because the arguments supply the title and cateId that applyTitleBar
        // and initViews use.
        readArguments();
        applyTitleBar();
        initViews();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // Without arguments all three fields stay null, so the bar hides and both the query and
        // the request run with a null cateId.
        if (arguments != null) {
            cateId = arguments.getString("cateId");
            title = arguments.getString("title");
            showTopBar = arguments.getString("showtopbar");
        }
    }

    private void applyTitleBar() {
        // Only the exact string "show" makes the bar visible; null or any other value hides it.
        if ("show".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitleStyle(R.color.white, 0, title, R.color.product_main_color, 0);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initViews() {
        viewFactory = new LightGradeViewFactory(getActivity());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Answers that arrive after the fragment has left its activity are dropped.
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == ResourceManager.MODE_DEFAULT) {
                    // 服务器数据已写入本地库，重新读取
                    dataLoaded = true;
                    showColumns();
                } else {
                    // 标志未变（123456）或请求失败：保留本地数据
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    // Without new data, the columns already in the container decide: any child
                    // hides the no-data text.
                    noDataView.setVisibility(container.getChildCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        };
        dataLoader = new ResourceManager(getActivity(), handler);
        // The progress bar shows before the local read, and showColumns hides it at once if local
        // columns exist.
        progressBar.setVisibility(View.VISIBLE);
        showColumns();
        // 两级栏目一起请求：一级栏目和轻应用视图要显示的子栏目
        dataLoader.fetchChannelResourcesAlt(cateId);
        // The back arrow is wired whether or not the bar is visible.
        titleBar.setOnTopBackImgClickListener(this);
    }

    /**
     * 频道的一级栏目（上级为本频道）。其下级栏目由 LightGradeViewFactory 查询。
     */
    private void showColumns() {
        List<ResourceEntity> columns = dataLoader.queryResourcesByChannelAndParent(cateId, cateId);
        // The container is cleared first, so the pass after the server answer replaces the local
        // views instead of appending to them.
        container.removeAllViews();
        for (ResourceEntity column : columns) {
            container.addView(viewFactory.createView(column));
        }
        if (columns.size() > 0) {
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        } else if (dataLoaded) {
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTopBackImgClick(String title) {
        // This finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
