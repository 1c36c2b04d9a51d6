/*
 * Builds a Material-looking dialog entirely in code. Builder gathers the title, content, spinner
 * flag, button labels, colours, typefaces and callback. show() hands the builder to the
 * constructor, which builds the view tree once from those fields and then shows the dialog. The
 * constructor reads the fields only at that moment, so later builder changes do not reach a built
 * dialog. The one exception is the callback, which the buttons read from the builder at each tap.
 */
package com.eldero.android.platform.thirdgit.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.android.platform.utils.DisplayUtils;

/**
 * A dialog in the Material look, built from the platform's views: an optional title, a content
 * text with an optional spinner beside it, and the negative and positive buttons. Made and shown
 * by {@link Builder#show()}.
 */
public class MaterialDialog extends Dialog {
    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        // requestWindowFeature must come before setContentView, because Android refuses window
        // features once content is set.
        super(builder.context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildView());
        // One flag covers both the back key and touches outside the window.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
    }

    private View buildView() {
        Context context = builder.context;
        int titleColor = Color.parseColor("#DE000000");
        int textColor = Color.parseColor("#8A000000");
        // pad is the 24dp edge spacing from DisplayUtils.dip2px, and the other gaps are fractions
        // of it. For example, a pad of 48px gives 32px under the title, 32px before text beside a
        // spinner, 24px above the buttons, and a 16px bottom edge when buttons exist.
        int pad = DisplayUtils.dip2px(context, 24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, builder.positiveText != null || builder.negativeText != null ? pad / 3 : pad);
        // The minimum width uses integer math: a 1080px-wide screen gives a minimum of 864px.
        root.setMinimumWidth(DisplayUtils.getScreenWidth(context) * 4 / 5);

        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            if (builder.titleTypeface != null) {
                titleView.setTypeface(builder.titleTypeface);
            }
            titleView.setPadding(0, 0, 0, pad * 2 / 3);
            root.addView(titleView);
        }

        // The body row is always added; with neither spinner nor content it stays empty and takes
        // no space.
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.HORIZONTAL);
        body.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.progress) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            body.addView(progressBar);
        }
        if (builder.content != null) {
            TextView contentView = new TextView(context);
            contentView.setText(builder.content);
            contentView.setTextColor(textColor);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (builder.contentTypeface != null) {
                contentView.setTypeface(builder.contentTypeface);
            }
            // The text is indented only when a spinner sits to its left.
            if (builder.progress) {
                contentView.setPadding(pad * 2 / 3, 0, 0, 0);
            }
            body.addView(contentView);
        }
        root.addView(body);

        // The button row exists only when a label was set. Negative is added first, so with END
        // gravity the positive button sits at the right.
        if (builder.positiveText != null || builder.negativeText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            buttons.setPadding(0, pad / 2, 0, 0);
            if (builder.negativeText != null) {
                Button negativeButton = makeButton(builder.negativeText, titleColor);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // callback is read at tap time, so a callback set on the builder after
                        // show() still receives the tap.
                        builder.callback.onNegative(MaterialDialog.this);
                    }
                });
                buttons.addView(negativeButton);
            }
            if (builder.positiveText != null) {
                // A positiveColor of 0 counts as unset and falls back to the title colour, so
                // fully transparent cannot be chosen.
                Button positiveButton = makeButton(builder.positiveText,
                        builder.positiveColor != 0 ? builder.positiveColor : titleColor);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.callback.onPositive(MaterialDialog.this);
                    }
                });
                buttons.addView(positiveButton);
            }
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    /**
     * Makes a borderless button in the given colour, sharing the title's typeface when one was
     * set.
     */
    private Button makeButton(CharSequence text, int color) {
        Button button = new Button(builder.context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(color);
        if (builder.titleTypeface != null) {
            button.setTypeface(builder.titleTypeface);
        }
        return button;
    }

    /**
     * The answers to the buttons (every dialog with buttons sets one); each defaults to doing
     * nothing, and the dialog stays open unless the answer dismisses it.
     */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    /** Collects the dialog's parts; {@link #show()} makes and shows it. */
    public static class Builder {
        protected final Context context;
        /**
         * Fields left null, false or 0 make buildView omit that part or keep its default.
         */
        protected CharSequence title;
        protected CharSequence content;
        protected boolean progress;
        /**
         * Starts true, so dialogs close on back and outside touch unless cancelable(false) is
         * called.
         */
        protected boolean cancelable = true;
        protected CharSequence positiveText;
        protected int positiveColor;
        protected CharSequence negativeText;
        protected Typeface titleTypeface;
        protected Typeface contentTypeface;
        protected ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        /** Every caller asks for Theme.LIGHT: dark text on white. */
        public Builder theme(Theme theme) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            // Resolves the resource immediately with the builder's context.
            return content(context.getString(contentRes));
        }

        /** Shows a spinner beside the content; every caller asks for an indeterminate one. */
        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            return this;
        }

        /** False: neither back nor a touch outside closes the dialog. */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder positiveText(int textRes) {
            // Labels are stored already resolved; buttons accept only resource ids.
            this.positiveText = context.getString(textRes);
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getString(textRes);
            return this;
        }

        /** medium: the title and the buttons; regular: the content. */
        public Builder typeface(Typeface medium, Typeface regular) {
            this.titleTypeface = medium;
            this.contentTypeface = regular;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Every call makes a new dialog from the current fields, so one builder can show several.
         * Creating a Dialog needs a Looper thread, normally the UI thread.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
