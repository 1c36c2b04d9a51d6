package com.eldero.android.product.application.control.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ImageDisplayHelper;
import com.eldero.android.platform.utils.ViewFinder;
import com.eldero.android.product.base.classify.resource.ResourceEntity;

import java.util.List;

/**
 * 轻应用表格：每个栏目一个格子，显示栏目图片和名称。
 */
public class AppGridAdapter extends BaseAdapter {

    private List<ResourceEntity> items;
    private Activity activity;

    public AppGridAdapter(List<ResourceEntity> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.app_grid_adapter_item, parent, false);
        }
        ResourceEntity item = items.get(position);
        ImageView icon = ViewFinder.find(convertView, R.id.app_grid_icon);
        TextView name = ViewFinder.find(convertView, R.id.app_grid_name);
        name.setText(item.getResourceName());
        ImageDisplayHelper.displayImage(item.getCateImgUrl(), icon);
        return convertView;
    }
}
