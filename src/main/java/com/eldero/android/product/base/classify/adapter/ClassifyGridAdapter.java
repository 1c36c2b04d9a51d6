/*
 * Feeds a grid with one cell per resource entity, showing its name and a category image loaded
 * asynchronously. Cells are recycled through convertView, and each bind starts a new image load
 * whose success callback writes into that cell's ImageView.
 */
package com.eldero.android.product.base.classify.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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

import org.xutils.common.Callback;

public class ClassifyGridAdapter extends BaseAdapter {


    /**
     * Held by reference, so when the caller clears and refills the same list and calls
     * notifyDataSetChanged, the grid shows the new contents.
     */
    private List<ResourceEntity> items;

    private Activity activity;

    public ClassifyGridAdapter(Activity context, List<ResourceEntity> items) {

        this.activity = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an id names a slot in the list rather than a particular
        // resource.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResourceEntity item = items.get(position);
        if (convertView == null) {
            // Inflated with a null parent, so the item layout's own root layout_ attributes are
            // not applied against the grid.
            convertView = LayoutInflater.from(activity).inflate(R.layout.column_level_grid_item, null);
        }
        TextView itemName = ViewFinder.find(convertView, R.id.item_name);
        final ImageView itemImg = ViewFinder.find(convertView, R.id.item_img);
        itemName.setText(item.getResourceName());

        // Only onSuccess acts on the result; error, cancellation and completion do nothing to the
        // cell here.
        ImageDisplayHelper.displayImage(item.getCateImgUrl(), itemImg, new Callback.CommonCallback<Drawable>() {

            @Override
            public void onSuccess(Drawable loadedDrawable) {
                // A null drawable leaves whatever image the view already showed.
                if (loadedDrawable != null) {
                    itemImg.setImageBitmap(ImageDisplayHelper.toBitmap(loadedDrawable));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
        return convertView;
    }


}
