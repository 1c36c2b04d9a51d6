/*
 * Inflates its own layout into itself and wires the back image to a TitleBarListener that the
 * screen sets after construction. The click handler reads the listener at tap time, so a bar with
 * no listener ignores the tap and one set later still receives it. setTitleStyle sets the
 * background, the title text and one colour shared by the title and the arrow; the three-argument
 * form passes 0 for both icons.
 */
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
 * Title bar of the list and column screens: a back image on the left and the title in the middle.
 * Tapping the back image reports "back" to the TitleBarListener.
 */
public class ProductTitleBar extends RelativeLayout {

    private ImageView backImage;
    private TextView titleText;
    private TitleBarListener listener;

    public ProductTitleBar(Context context) {
        this(context, null);
    }

    public ProductTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this layout, so the two findViewById calls below look in the views just
        // inflated.
        LayoutInflater.from(context).inflate(R.layout.product_title_bar, this, true);
        backImage = (ImageView) findViewById(R.id.product_title_bar_back);
        titleText = (TextView) findViewById(R.id.product_title_bar_title);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Every tap sends the same tag "back"; the listener can tell this bar's event
                    // only by that string.
                    listener.onTopBackImgClick("back");
                }
            }
        });
    }

    /**
     * Colours and texts the bar; the back arrow is drawn in the text colour. Every caller passes 0
     * for both icons: the default arrow and no image on the right.
     */
    public void setTitleStyle(int bgColorRes, int leftIconRes, String title, int textColorRes, int rightIconRes) {
        // Resolved first because the same colour goes to both the text and the arrow; an id that
        // is not a colour resource makes ContextCompat.getColor throw Resources.NotFoundException.
        int textColor = ContextCompat.getColor(getContext(), textColorRes);
        // Taken as a resource id, so a colour or a drawable resource both work here.
        setBackgroundResource(bgColorRes);
        titleText.setText(title);
        titleText.setTextColor(textColor);
        // SRC_IN keeps the arrow's shape and paints its opaque pixels in the text colour.
        backImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }

    public void setTitleStyle(int bgColorRes, String title, int textColorRes) {
        setTitleStyle(bgColorRes, 0, title, textColorRes, 0);
    }

    public void setOnTopBackImgClickListener(TitleBarListener listener) {
        // Replaces any earlier listener; null turns the back tap off.
        this.listener = listener;
    }

    public interface TitleBarListener {
        void onTopBackImgClick(String tag);
    }
}
