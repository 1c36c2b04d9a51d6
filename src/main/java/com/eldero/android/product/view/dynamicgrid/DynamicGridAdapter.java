/*
 * Holds the grid's columns in a private list that the constructor, setItems and addItem fill from
 * the caller's lists, and gives them to the AdapterView by position. DynamicGridView calls
 * canReorder to decide whether a cell may be picked up or dropped on, then reorderItems on each
 * step of a drag. Every change of the list calls notifyDataSetChanged, so the grid rebuilds its
 * cells at once. getItems hands out the live list, so a caller that changes it must notify the
 * grid itself.
 */
package com.eldero.android.product.view.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.config.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a DynamicGridView over its own copy of the columns. Subclasses make the views;
 * the grid moves items with reorderItems while one is dragged. The first
 * AppConstants.FIXED_ITEM_COUNT items are fixed: they are neither dragged nor displaced.
 */
public abstract class DynamicGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Filled from the caller's list, never kept as it, so the caller can go on changing its own
     * list without touching the grid.
     */
    private final List<ResourceEntity> items = new ArrayList<ResourceEntity>();
    /**
     * Read once by DynamicGridView.setAdapter, which passes it to setNumColumns.
     */
    private final int columnCount;

    public DynamicGridAdapter(Context context, List<ResourceEntity> items, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        this.items.addAll(items);
    }

    public Context getContext() {
        return context;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** Replaces the items (the list given may be one that getItems returned). */
    public void setItems(List<ResourceEntity> newItems) {
        // Copied before clearing: if newItems is this same list, clear would empty it first and
        // the grid would end up with nothing.
        List<ResourceEntity> copy = new ArrayList<ResourceEntity>(newItems);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    /** The items in their current order (an ArrayList). */
    public List<ResourceEntity> getItems() {
        // The live list, not a copy: a change made through it skips notifyDataSetChanged.
        return items;
    }

    public ResourceEntity getColumn(int position) {
        return items.get(position);
    }

    public void addItem(int position, ResourceEntity item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /** Moves the item at originalPosition to newPosition, shifting the items between them. */
    public void reorderItems(int originalPosition, int newPosition) {
        // newPosition counts in the list after the removal; for [A,B,C,D], reorderItems(1,3)
        // removes B to get [A,C,D] and adds it at 3, giving [A,C,D,B], and reorderItems(3,1) gives
        // [A,D,B,C].
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }

    public boolean canReorder(int position) {
        // Positions below FIXED_ITEM_COUNT, and any past the end, can be neither picked up nor
        // dropped on; a negative position such as INVALID_POSITION fails the first test.
        return position >= AppConstants.FIXED_ITEM_COUNT && position < items.size();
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
        // The id is the position, so after a reorder an item's id changes with its place.
        return position;
    }
}
