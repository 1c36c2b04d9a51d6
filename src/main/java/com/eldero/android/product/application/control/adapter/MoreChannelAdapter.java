/*
 * Fills the channel grid of the "more" dialog, where each cell shows a channel name and the icon
 * loaded from its icon URL. The adapter keeps the caller's list rather than a copy, so the
 * caller's later changes show after notifyDataSetChanged.
 */
package com.eldero.android.product.application.control.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ImageDisplayHelper;
import com.eldero.android.platform.utils.ViewFinder;
import com.eldero.android.product.base.indexFrame.model.BaseFrameEntity;

import java.util.List;

/**
 * "更多"对话框的频道表格：每个频道一个图标加名称。列表按引用持有，点击由调用方的
 * OnItemClickListener 处理。
 */
public class MoreChannelAdapter extends BaseAdapter {

    private List<BaseFrameEntity> items;
    private Activity activity;

    /** The handler HomeFragment hands in is not needed: taps go to its OnItemClickListener. */
    public MoreChannelAdapter(List<BaseFrameEntity> items, Activity activity, Handler handler) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells and getItem and getView are
        // never asked for a position.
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
            // The cell is inflated against the parent without attaching, so the layout params
            // apply and the grid adds the view itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.more_channel_adapter_item, parent, false);
        }
        BaseFrameEntity item = items.get(position);
        // Views are looked up and both fields are set on every bind, so a recycled cell is fully
        // rewritten for its new channel.
        ImageView icon = ViewFinder.find(convertView, R.id.more_channel_icon);
        TextView name = ViewFinder.find(convertView, R.id.more_channel_name);
        name.setText(item.getName());
        ImageDisplayHelper.displayImage(item.getIconUrl(), icon);
        return convertView;
    }
}
