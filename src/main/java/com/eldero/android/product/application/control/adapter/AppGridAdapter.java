/*
 * Gives the light-app grid its own adapter name while reusing ClassifyGridAdapter's cells
 * unchanged.
 */
package com.eldero.android.product.application.control.adapter;

import android.app.Activity;

import com.eldero.android.product.base.classify.adapter.ClassifyGridAdapter;
import com.eldero.android.product.base.classify.resource.ResourceEntity;

import java.util.List;

/**
 * 轻应用表格：每个栏目一个格子，显示栏目图片和名称，与栏目表格 ClassifyGridAdapter 相同。
 */
public class AppGridAdapter extends ClassifyGridAdapter {

    public AppGridAdapter(List<ResourceEntity> items, Activity activity) {
        // The argument order is swapped here: this constructor takes items first, while the parent
        // takes the activity first.
        super(activity, items);
    }
}
