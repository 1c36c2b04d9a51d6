/*
 * Backs a list with one row per resource entity, showing only its name. setItems swaps in a new
 * list and refreshes the view, and rows are recycled through convertView.
 */
package com.eldero.android.product.base.classify.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ViewFinder;
import com.eldero.android.product.base.classify.resource.ResourceEntity;

import java.util.ArrayList;
import java.util.List;

public class ClassifyMultiAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by the constructor argument, so a null itemList makes getCount
     * throw.
     */
    private List<ResourceEntity> items = new ArrayList<ResourceEntity>();

    private final Activity activity;

    public ClassifyMultiAdapter(Activity activity, List<ResourceEntity> itemList) {
        this.activity = activity;
        this.items = itemList;
    }

    /**
     * Keeps the given list itself rather than a copy, so later edits to it appear on the next
     * refresh.
     */
    public void setItems(List<ResourceEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids equal positions.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ResourceEntity item = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.column_multi_item, null);
        }
        TextView titleText = ViewFinder.find(convertView, R.id.classify_mult_title);
        titleText.setText(item.getResourceName());
        return convertView;
    }


}
