/*
 * Shows the resources of one channel as a grid of names and images, with an optional title bar.
 * Once the activity is created it reads channelId, title and showtopbar from its arguments, builds
 * the adapter around a list it owns, and asks ResourceManager for data. Results come back through
 * a Handler created on the main thread. Tapping a cell opens WrapFragmentActivity for that
 * resource with its top bar shown, and the back arrow finishes the host activity.
 */
package com.eldero.android.product.base.classify.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eldero.android.R;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.base.classify.adapter.ClassifyGridAdapter;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.column_level_fragment)
public class ColumnLevelFragment extends BaseFragment implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener, ProductTitleBar.TitleBarListener {

    @ViewInject(R.id.classify_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.classify_nodata)
    private LinearLayout noDataView;
    @ViewInject(R.id.classify_level_grid)
    private GridView gridView;
    @ViewInject(R.id.titlebar)
    private ProductTitleBar titleBar;
    private ClassifyGridAdapter adapter;
    private Handler handler;
    private ResourceManager dataLoader;
    private String channelId;
    private String title;
    private String showTopBar;
    /**
     * The list the adapter holds; it is cleared and refilled in place rather than replaced, so the
     * adapter keeps seeing it.
     */
    private List<ResourceEntity> items = new ArrayList<ResourceEntity>();
    /**
     * The last list delivered by message 123.
     */
    private List<ResourceEntity> loadedItems = new ArrayList<ResourceEntity>();
    /**
     * Set once a MODE_DEFAULT message arrives; until then updateList never shows or hides the
     * empty view.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Arguments are read first because the title bar styling uses title and showTopBar, and
     * loadData uses channelId.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        applyTitleBar();
        initViews();
    }

    /**
     * Any value other than "show" or "noshow", including a missing argument, leaves the title bar
     * as the layout defines it.
     */
    private void applyTitleBar() {
        if ("show".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitleStyle(R.color.white, 0, title, R.color.product_main_color, 0);
        } else if ("noshow".equals(showTopBar)) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initViews() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // MODE_DEFAULT hides the spinner, marks data as loaded and calls loadAllResources
                // again for the same channel.
                if (msg.what == ResourceManager.MODE_DEFAULT) {
                    progressBar.setVisibility(View.GONE);
                    dataLoaded = true;
                    dataLoader.loadAllResources(channelId);
                } else if (msg.what == 123) {
                    loadedItems = (List<ResourceEntity>) msg.obj;
                    if (loadedItems.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                    }
                    updateList();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        adapter = new ClassifyGridAdapter(getActivity(), items);
        gridView.setAdapter(adapter);


        // The manager gets the handler so that its results are posted back here; it has to exist
        // before loadData runs.
        dataLoader = new ResourceManager(getActivity(), handler);
        loadData();
        gridView.setOnItemClickListener(this);
        titleBar.setOnTopBackImgClickListener(this);
    }

    /**
     * Without arguments, channelId, title and showTopBar stay null.
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            channelId = arguments.getString("channelId");
            title = arguments.getString("title");
            showTopBar = arguments.getString("showtopbar");
        }
    }


    /**
     * Shows the spinner, then calls both loaders with the channel id; the handler hides the
     * spinner when a reply arrives.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        dataLoader.loadAllResources(channelId);
        dataLoader.fetchChannelResources(channelId);
    }

    /**
     * Copies into items so the adapter keeps the same list reference.
     */
    private void updateList() {
        items.clear();
        items.addAll(loadedItems);
        if (dataLoaded) {
            if (items.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped cell's entity travels as the "classifyEntity" extra, which requires
        // ResourceEntity to be Serializable or Parcelable.
        ResourceEntity resourceEntity = items.get(position);
        Intent intent = new Intent(getActivity(), WrapFragmentActivity.class);
        intent.putExtra("from", "classify");
        intent.putExtra("classifyEntity", resourceEntity);
        intent.putExtra("showtopbar", "show");
        startActivity(intent);
    }

    @Override
    public void onTopBackImgClick(String title) {
        getActivity().finish();
    }
}
