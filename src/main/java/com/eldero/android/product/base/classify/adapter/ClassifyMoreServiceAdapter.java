/*
 * Renders an editable grid of service titles on top of DynamicGridAdapter, where the first
 * AppConstants.FIXED_ITEM_COUNT positions are locked. Other cells show a delete icon only while
 * the attached DynamicGridView is in edit mode. A tap on that icon hands the cell's position to
 * the listener given through setDeleteListener; removing the item is left to that listener.
 */
package com.eldero.android.product.base.classify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.view.dynamicgrid.DynamicGridAdapter;
import com.eldero.android.product.view.dynamicgrid.DynamicGridView;

import java.util.List;

public class ClassifyMoreServiceAdapter extends DynamicGridAdapter {
    /**
     * Not set by the constructor; it is called from every delete icon's click, so it has to be in
     * place before the first tap on a visible icon.
     */
    private OnItemDeleteListener listener;
    /**
     * When null, cells past the fixed ones keep whatever delete-icon visibility the recycled view
     * or the layout already had.
     */
    private DynamicGridView gridView;

    public ClassifyMoreServiceAdapter(Context context, List<ResourceEntity> items, int columnCount, DynamicGridView gridView) {
        super(context, items, columnCount);
        this.gridView = gridView;
    }

    public void setDeleteListener(OnItemDeleteListener deleteListener) {
        this.listener = deleteListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder caches the title and delete views in the cell's tag, so a recycled cell skips
        // findViewById.
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sd_moreservice_grid_onlytitle_item, null);
            vh.title = (TextView) convertView.findViewById(R.id.tv_name);
            vh.deleteButton = (ImageView) convertView.findViewById(R.id.img_delete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.title.setText(getColumn(position).getResourceName());
        // With a fixed count of N, positions 0 to N-1 never show the delete icon and their titles
        // are disabled; every later position gets an enabled title.
        if (position < AppConstants.FIXED_ITEM_COUNT) {// leading fixed items cannot be deleted
            vh.deleteButton.setVisibility(View.GONE);
            vh.title.setEnabled(false);
        } else {
            if (gridView != null) {
                if (gridView.isEditMode()) {
                    vh.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    vh.deleteButton.setVisibility(View.GONE);
                }
            }
            vh.title.setEnabled(true);
        }
        // A new listener is set on every bind so the captured position matches the item the
        // recycled cell now shows.
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView title;
        private ImageView deleteButton;
    }

    /**
     * Receives the adapter position of the cell whose delete icon was tapped.
     */
    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }


}
