/*
 * Shows the children of one category as a list of names and keeps a stack of shown levels for back
 * navigation. The cateId, title and showtopbar arguments are read when the view is created. After
 * the activity is created, the title bar is set up and initHandler queries the category, shows the
 * result and asks ResourceManager to fetch fresh data. A MODE_DEFAULT reply re-queries and
 * replaces the top level, while other replies only update the spinner and empty view. Item taps
 * open WrapFragmentActivity for the tapped resource, and the back arrow pops a level or finishes
 * the activity.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.base.classify.adapter.ClassifyMultiAdapter;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.column_multi_fragment)
public class ColumnMultiFragment extends BaseFragment implements ProductTitleBar.TitleBarListener {

    @ViewInject(R.id.titlebar)
    private ProductTitleBar titleBar;
    @ViewInject(R.id.classify_mult_list)
    private ListView listView;
    @ViewInject(R.id.classify_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.classify_nodata)
    private LinearLayout noDataView;

    private Handler handler;
    private ResourceManager dataLoader;
    private ClassifyMultiAdapter adapter;
    /**
     * Stack of shown item lists with the top last; it is created in initTitleBar, so
     * onActivityCreated must have run before any handler message or click reads it.
     */
    public List<List<ResourceEntity>> levels;
    private String cateId;
    private String title;
    private String showTopBar;
    private List<ResourceEntity> items = new ArrayList<ResourceEntity>();
    /**
     * Category ids kept in step with levels; the back arrow pops both together.
     */
    private List<String> cateIdStack = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before onActivityCreated, which needs showTopBar and cateId.
        readArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initTitleBar creates levels before initHandler's loadLevel pushes the first entry.
        initTitleBar();
        initHandler();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Requires arguments; a fragment created without them throws here.
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        cateId = arguments.getString("cateId");
        title = arguments.getString("title");
        showTopBar = arguments.getString("showtopbar");
    }

    private void initTitleBar() {
        levels = new ArrayList<List<ResourceEntity>>();
        titleBar.setOnTopBackImgClickListener(this);
        // Any value other than "show" or "noshow" leaves the title bar as the layout defines it.
        if ("show".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitleStyle(R.color.white, 0, title, R.color.product_main_color, 0);
        } else if ("noshow".equals(showTopBar)) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // MODE_DEFAULT replaces the top level with a fresh query. Message 123456 (flag
                // unchanged) keeps the stored level that loadLevel already shows.
                if (msg.what == ResourceManager.MODE_DEFAULT) {
                    progressBar.setVisibility(View.GONE);
                    refreshLevel();
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (items.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // The starting category sits at the bottom of the id stack, matching the first level that
        // loadLevel pushes.
        cateIdStack.add(cateId);
        dataLoader = new ResourceManager(getActivity(), handler);
        loadLevel();
        initListListener();
    }

    /**
     * Shows the spinner and hides the empty view, but hides the spinner again at once if the query
     * already returned items. It then pushes that list as a new level and requests a fetch for the
     * category.
     */
    private void loadLevel() {
        progressBar.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        loadItems();
        if (items.size() > 0) {
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        levels.add(items);
        dataLoader.fetchChannelResourcesAlt(cateId);
    }

    /**
     * Re-queries and swaps the top entry of levels for the new list, so the stack depth stays the
     * same; loadLevel has always pushed an entry by then.
     */
    private void refreshLevel() {
        loadItems();
        if (items.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        levels.remove(levels.size() - 1);
        levels.add(items);
    }

    /**
     * Queries with cateId as both the channel and the parent id and sets a new adapter each time;
     * items then refers to the returned list, which levels also holds.
     */
    private void loadItems() {
        items = dataLoader.queryResourcesByChannelAndParent(cateId, cateId);
        adapter = new ClassifyMultiAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        adapter.setItems(items);
    }

    public void initListListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Taps that ClickUtils reports as a fast double click are dropped, so one quick
                // double tap opens one screen.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }

                // The row is read from the top level, which is the list the current adapter shows.
                final ResourceEntity resourceEntity = levels.get(levels.size() - 1).get(arg2);
                List<ResourceEntity> childList = dataLoader.queryResourcesByChannelAndParent(cateId, resourceEntity.getResourceId());
                Intent intent = new Intent(getActivity(), WrapFragmentActivity.class);
                intent.putExtra("from", "classify");
                intent.putExtra("showtopbar", "show");
                intent.putExtra("classifyEntity", resourceEntity);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onTopBackImgClick(String title) {
        // With more than one level, this pops the top level and its category id and shows the
        // level beneath through a new adapter; for example, levels [A, B] become [A] and A is
        // shown again. With one level left, the activity finishes.
        if (levels.size() > 1) {
            List<ResourceEntity> level;
            levels.remove(levels.size() - 1);
            cateIdStack.remove(cateIdStack.size() - 1);
            cateId = cateIdStack.get(cateIdStack.size() - 1);
            level = levels.get(levels.size() - 1);
            adapter = new ClassifyMultiAdapter(getActivity(), level);
            listView.setAdapter(adapter);
            if (levels.size() == 1) {
            }
        } else {
            getActivity().finish();
        }
    }
}
