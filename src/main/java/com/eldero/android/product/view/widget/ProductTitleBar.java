package com.eldero.android.product.view.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.R;

/**
 * Title bar of the list and column screens: a back image on the left, the title in the middle and
 * an optional image on the right. Tapping the back image reports "back" to the TitleBarListener.
 */
public class ProductTitleBar extends RelativeLayout {

    private ImageView backImage;
    private TextView titleText;
    private ImageView rightImage;
    private TitleBarListener listener;

    public ProductTitleBar(Context context) {
        this(context, null);
    }

    public ProductTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.product_title_bar, this, true);
        backImage = (ImageView) findViewById(R.id.product_title_bar_back);
        titleText = (TextView) findViewById(R.id.product_title_bar_title);
        rightImage = (ImageView) findViewById(R.id.product_title_bar_right);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopBackImgClick("back");
                }
            }
        });
    }

    /**
     * Colours and texts the bar. A leftIconRes or rightIconRes of 0 means the default back arrow
     * (drawn in the text colour) on the left and no image on the right.
     */
    public void setTitleStyle(int bgColorRes, int leftIconRes, String title, int textColorRes, int rightIconRes) {
        int textColor = ContextCompat.getColor(getContext(), textColorRes);
        setBackgroundResource(bgColorRes);
        titleText.setText(title);
        titleText.setTextColor(textColor);
        if (leftIconRes != 0) {
            backImage.setImageResource(leftIconRes);
            backImage.clearColorFilter();
        } else {
            backImage.setImageResource(R.drawable.product_title_bar_back);
            backImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        if (rightIconRes != 0) {
            rightImage.setImageResource(rightIconRes);
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.GONE);
        }
    }

    public void setTitleStyle(int bgColorRes, String title, int textColorRes) {
        setTitleStyle(bgColorRes, 0, title, textColorRes, 0);
    }

    public void setOnTopBackImgClickListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public interface TitleBarListener {
        void onTopBackImgClick(String tag);
    }
}
