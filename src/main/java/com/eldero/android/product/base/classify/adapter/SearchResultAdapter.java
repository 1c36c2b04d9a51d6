/*
 * Lists search results as rows showing each resource's name, recycling rows through a holder kept
 * in the view's tag. Each row also looks up an add icon, but getView only fills the title.
 */
package com.eldero.android.product.base.classify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.product.base.classify.resource.ResourceEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument, so a null itemList makes getCount throw.
     */
    private List<ResourceEntity> items = new ArrayList<ResourceEntity>();
    private Context context;

    public SearchResultAdapter(Context context, List<ResourceEntity> itemList) {
        this.items = itemList;
        this.context = context;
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
        // A new row gets its child views looked up once and stored in the tag; a recycled row
        // reads them back.
        final ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sd_item_zxitem_search, null);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.tv_name);
            // Only the reference is kept; no listener or visibility is set on the add icon here.
            vh.addButton = (ImageView) convertView.findViewById(R.id.img_add);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.title.setText(items.get(position).getResourceName());
        return convertView;
    }


    class ViewHolder {
        private TextView title;
        private ImageView addButton;
    }

}
