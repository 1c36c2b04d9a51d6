/*
 * Keeps the clear icon in the right compound-drawable slot and refreshes it after every text
 * change and focus change, so it shows only while the field is focused and has text. An ACTION_UP
 * inside the icon's horizontal span at the right edge clears the field; all other touches go to
 * EditText.
 */
package com.eldero.android.platform.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.eldero.android.R;

/**
 * EditText that shows a clear icon at its right end while it has focus and text; tapping the icon
 * empties the field.
 */
public class EditTextWithDelete extends EditText {

    private Drawable clearIcon;

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.edit_text_with_delete_clear);
        // Compound drawables need bounds before setCompoundDrawables can draw them; the intrinsic
        // size keeps the asset at its own size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // The watcher is attached only after the super constructor, so any initial text never
        // triggered it; this call sets the first state.
        updateClearIcon();
    }

    private boolean isClearIconShown() {
        // Slot 2 of left, top, right, bottom is the right drawable, compared by identity with
        // clearIcon.
        return getCompoundDrawables()[2] == clearIcon;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = isFocused() && length() > 0 ? clearIcon : null;
        // Drawables are reset only when the icon actually appears or disappears, not on every
        // keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area starts one icon width inside the right padding: width 600, padding 20 and
        // icon 48 give x >= 532.
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconShown()
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Emptying the text fires afterTextChanged, which hides the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
