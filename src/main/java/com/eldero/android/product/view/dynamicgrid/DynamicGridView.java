/*
 * Adds drag-to-reorder to a GridView that uses a DynamicGridAdapter. The wrapper click listener
 * set in init hides taps while in edit mode, and the long-click listener starts a drag through
 * startDrag, which sets dragPosition. While dragPosition is valid, onTouchEvent turns each move
 * over another reorderable cell into adapter.reorderItems and lets dragPosition follow the item;
 * up or cancel ends the drag. layoutChildren dims whichever cell is at dragPosition, so every
 * change of it is followed by a layout. startEditMode and stopEditMode must bracket any drag,
 * since the long press only starts one in edit mode.
 */
package com.eldero.android.product.view.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with an edit mode. In edit mode a long press picks an item up (it shows half
 * transparent); moving it over another reorderable cell moves it there in the DynamicGridAdapter,
 * and releasing drops it. Item taps reach the OnItemClickListener only outside edit mode. Laid out
 * with all rows when its height is unbounded (inside a ScrollView).
 */
public class DynamicGridView extends GridView {

    /**
     * Read by the click and long-click listeners at the moment of the tap, so switching mode takes
     * effect on the next touch.
     */
    private boolean editMode;
    /**
     * The adapter position of the dragged item, or INVALID_POSITION when nothing is dragged; it is
     * moved along with the item on every reorder.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * The caller's listener; the one installed on GridView itself is the wrapper made in init.
     */
    private OnItemClickListener userItemClickListener;
    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private OnEditModeChangeListener editModeChangeListener;

    public DynamicGridView(Context context) {
        super(context);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Goes through super because this class's own setOnItemClickListener only stores the
        // caller's listener, which keeps the wrapper in place.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode && userItemClickListener != null) {
                    userItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false outside edit mode, or for a fixed cell, leaves the long press
                // unhandled by this listener.
                return editMode && startDrag(position);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DynamicGridAdapter) {
            // Only a DynamicGridAdapter brings a column count; any other adapter keeps the number
            // of columns already set.
            setNumColumns(((DynamicGridAdapter) adapter).getColumnCount());
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Stored, not installed: the wrapper from init passes taps on to it only outside edit
        // mode.
        userItemClickListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        editModeChangeListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode() {
        setEditMode(true);
    }

    public void stopEditMode() {
        setEditMode(false);
    }

    private void setEditMode(boolean edit) {
        // Entering edit mode keeps dragPosition as it is; leaving it drops a drag still in
        // progress.
        editMode = edit;
        if (!edit) {
            dragPosition = INVALID_POSITION;
        }
        // the adapter's views show or hide their edit controls by isEditMode()
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
        // Called after the adapter has been told to refresh, so the listener sees the views
        // already rebuilt for the new mode.
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeToggled(edit);
        }
    }

    private boolean startDrag(int position) {
        // This check is what lets onTouchEvent cast the adapter later: dragPosition is only set
        // while the adapter is a DynamicGridAdapter.
        if (!(getAdapter() instanceof DynamicGridAdapter) || !((DynamicGridAdapter) getAdapter()).canReorder(position)) {
            return false;
        }
        dragPosition = position;
        if (getParent() != null) {
            // Keeps a scrolling parent such as a ScrollView from taking over the gesture's moves
            // while the item is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
        // Lays the cells out again so layoutChildren dims the picked-up cell.
        requestLayout();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    DynamicGridAdapter adapter = (DynamicGridAdapter) getAdapter();
                    // pointToPosition gives INVALID_POSITION over the gaps between cells and past
                    // the last one, so a move there changes nothing.
                    int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (target != INVALID_POSITION && target != dragPosition && adapter.canReorder(target)) {
                        int from = dragPosition;
                        // dragPosition is updated before the adapter's notify, so the layout that
                        // follows dims the item at its new place.
                        dragPosition = target;
                        adapter.reorderItems(from, target);
                        if (dragListener != null) {
                            dragListener.onDragPositionsChanged(from, target);
                        }
                    }
                    // Moves are used up here, so GridView does not scroll while an item is
                    // dragged.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared before the relayout so layoutChildren draws every cell opaque again.
                    dragPosition = INVALID_POSITION;
                    requestLayout();
                    if (dropListener != null) {
                        dropListener.onDrop();
                    }
                    break;
            }
        }
        // Up and cancel also reach GridView, which ends its own touch handling; with no drag,
        // every event does.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            // Child i shows adapter position getFirstVisiblePosition() + i; with the first visible
            // position at 3, child 2 holds position 5 and is the one dimmed while 5 is dragged.
            getChildAt(i).setAlpha(getFirstVisiblePosition() + i == dragPosition ? 0.5f : 1f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // An unbounded height makes GridView measure a single row; a large AT_MOST bound makes
            // it add up the height of all rows instead.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onDrop();
    }

    public interface OnEditModeChangeListener {
        void onEditModeToggled(boolean inEditMode);
    }
}
