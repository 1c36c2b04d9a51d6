/*
 * Builds one section view for a resource category: a title, a "more" link and a grid of the
 * category's child resources read through ResourceManager. The last child returned by the query
 * supplies the more link's URL and is left out of the grid in the normal style, while a section
 * marked "invisable" uses a flat style and shows every child. Grid taps open a web view or a
 * fragment screen depending on each item's common type. The items field is overwritten on every
 * createView call, so it holds only the latest section's children.
 */
package com.eldero.android.product.application.lightgrade;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.platform.widget.MyGridView;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.application.control.adapter.AppGridAdapter;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.jssdk.intent.NoTitleWebview;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.config.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建 light_grade_view 视图
 */
public class LightGradeViewFactory {

    private Activity activity;
    private List<ResourceEntity> items = new ArrayList<ResourceEntity>();

    public LightGradeViewFactory(Activity activity) {
        this.activity = activity;
    }

    public View createView(ResourceEntity entity) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.light_grade_view, null);
        RelativeLayout linearlayout = (RelativeLayout) view.findViewById(R.id.linear1);
        TextView textview = (TextView) view.findViewById(R.id.class_title);
        final TextView txtLine = (TextView) view.findViewById(R.id.line_txt);
        TextView more = (TextView) view.findViewById(R.id.class_more);
        String resourceId = entity.getResourceId();
        String isVisible = entity.getIndexColumnVisible();
        textview.setText(entity.getResourceName());

        final List<ResourceEntity> gridItems = new ArrayList<ResourceEntity>();
        // Children are looked up by the section's resource id; the later parentId checks keep only
        // entries whose parent matches that id.
        items = new ResourceManager(activity).queryResourcesByParent(resourceId);
        // The more link only gets a listener when there is at least one child; with none, tapping
        // it does nothing.
        if (items.size() > 0) {
            // The more URL is taken from the last child and captured once, when the view is built.
            final String moreUrl = items.get(items.size() - 1).getHudongUrl()
                    .toString();
            more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (StringUtils.isEmpty(moreUrl)) {
                        ToastManager.getInstance().showToast("暂无更多内容", activity);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, TitleWebview.class);
                        intent.putExtra("webviewurl", moreUrl);
                        intent.putExtra("cordovawebviewtitle", "");
                        intent.putExtra("isgoback", "3");
                        activity.startActivity(intent);
                    }

                }
            });

        }

        // Grid selection: with 13 or fewer children the normal style takes all but the last (10
        // children give indices 0 to 8) and the invisable style takes all of them; with more than
        // 13 only the first 12 are taken, e.g. 20 children give indices 0 to 11, whatever the
        // style.
        if (items.size() <= 13) {
            if ("".equals(isVisible) || !"invisable".equals(isVisible)) {
                // With no children the bound is -1 and the loop does not run.
                for (int i = 0; i < items.size() - 1; i++) {
                    if (items.get(i).getParentId().equals(resourceId))
                        gridItems.add(items.get(i));
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getParentId().equals(resourceId))
                        gridItems.add(items.get(i));
                }
            }
        } else {
            for (int i = 0; i < 12; i++) {
                if (items.get(i).getParentId().equals(resourceId))
                    gridItems.add(items.get(i));
            }
        }
        // Sets a global flag recording that a light-grade section has been built; nothing here
        // resets it.
        AppConstants.isLightGradeShown = true;
        MyGridView gridView = (MyGridView) view.findViewById(R.id.apply_grid_view);
        // The invisable style hides the more link, shows the divider text and removes grid spacing
        // on a pressed-colour background.
        if (!"".equals(isVisible) && "invisable".equals(isVisible)) {
            linearlayout.setBackgroundResource(R.color.item_press_color);
            more.setVisibility(View.INVISIBLE);
            txtLine.setVisibility(View.VISIBLE);
            gridView.setVerticalSpacing(0);
            gridView.setHorizontalSpacing(0);
        }
        gridView.setAdapter(new AppGridAdapter(gridItems, activity));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View iview,
                                    final int postion, long id) {
                Intent intent = new Intent();
                // Taps that ClickUtils reports as a fast double click are dropped, as are items
                // with an empty common type.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (TextUtils.isEmpty(gridItems.get(postion).getCommonType())) {
                    return;
                }
                // Type "1" opens a web view, without a title bar when isShowTopView is "1"; type
                // "2" opens WrapFragmentActivity with type 88 and the item name; any other type
                // opens the titled web view with the item URL and name.
                if (gridItems.get(postion).getCommonType().equals("1")) {
                    if (gridItems.get(postion).getIsShowTopView().equals("1")) {
                        intent.setClass(activity, NoTitleWebview.class);
                    } else {
                        intent.setClass(activity, TitleWebview.class);
                    }
                    intent.putExtra("webviewurl", gridItems.get(postion)
                            .getHudongUrl());
                    intent.putExtra("cordovawebviewtitle", gridItems.get(postion)
                            .getResourceName());
                    activity.startActivity(intent);
                } else if (gridItems.get(postion).getCommonType().equals("2")) {
                    intent.setClass(activity, WrapFragmentActivity.class);
                    intent.putExtra("type", 88);
                    intent.putExtra("lightname", gridItems.get(postion)
                            .getResourceName());
                    activity.startActivity(intent);
                } else {
                    intent.setClass(activity, TitleWebview.class);
                    intent.putExtra("webviewurl", gridItems.get(postion)
                            .getHudongUrl());
                    intent.putExtra("cordovawebviewtitle", gridItems.get(postion)
                            .getResourceName());
                    activity.startActivity(intent);
                }
            }
        });
        return view;
    }

}
