/*
 * A horizontal bar built from an inflated layout of left icon, text and right icon. showPrompt
 * restyles every part on each call. A tap on the right icon either reports to the registered
 * listener or hides the bar. The views and the listener are set once and shared by every later
 * prompt.
 */
package com.eldero.android.platform.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.R;

/**
 * Prompt bar shown above a list ("有N条数据更新", "当前无网络连接..."). Tapping its right image reports
 * "hide" to the PromptListener, which hides the bar; with no listener the bar hides itself.
 */
public class TopPromptMessage extends LinearLayout {

    private ImageView leftImage;
    private TextView textView;
    private ImageView rightImage;
    private PromptListener listener;

    public TopPromptMessage(Context context) {
        this(context, null);
    }

    public TopPromptMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflated with this as the root, so the layout's children sit directly in this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.top_prompt_message, this, true);
        leftImage = (ImageView) findViewById(R.id.top_prompt_message_left);
        textView = (TextView) findViewById(R.id.top_prompt_message_text);
        rightImage = (ImageView) findViewById(R.id.top_prompt_message_right);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With a listener set, the bar stays visible until the listener hides it.
                    listener.onPromptHide("hide");
                } else {
                    setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows text on the given background colour; an icon resource of 0 leaves that side without an
     * image.
     */
    public void showPrompt(int bgColorRes, int leftIconRes, String text, int textColorRes, int rightIconRes) {
        // bgColorRes is applied as a background resource, so it may be a drawable or a colour.
        // textColorRes must name a colour, because ContextCompat.getColor throws for 0 or a
        // missing id.
        setBackgroundResource(bgColorRes);
        setIcon(leftImage, leftIconRes);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        setIcon(rightImage, rightIconRes);
    }

    private void setIcon(ImageView image, int iconRes) {
        if (iconRes != 0) {
            image.setImageResource(iconRes);
            image.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the text takes the freed space.
            image.setVisibility(View.GONE);
        }
    }

    public void setRightImgClickListener(PromptListener listener) {
        // Passing null brings back the bar's self-hiding.
        this.listener = listener;
    }

    public interface PromptListener {
        void onPromptHide(String tag);
    }
}
