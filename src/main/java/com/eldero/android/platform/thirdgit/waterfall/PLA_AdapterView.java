/*
 * Keeps the item click listener and declares the adapter accessors for subclasses. A subclass
 * builds the item views and calls performItemClick when one is tapped. performItemClick plays the
 * click sound and then passes parent, view, position and id to the listener.
 */
package com.eldero.android.platform.thirdgit.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Base of the waterfall list: a view whose children come from an Adapter and whose item taps
 * reach an OnItemClickListener (the waterfall counterpart of android.widget.AdapterView).
 */
public abstract class PLA_AdapterView<T extends Adapter> extends FrameLayout {

    /**
     * Null until set; while null, performItemClick plays no sound and reports nothing.
     */
    private OnItemClickListener onItemClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subclasses store the adapter themselves; this base keeps none.
     */
    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Reports a tap on the item view at position; false when there is no listener. */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }
}
