/*
 * Runs a three-page guide in a ViewPager. Each page is inflated when the pager asks for it, filled
 * from the parallel TITLES and TEXTS arrays, and given a position counter. Only the last page
 * wires the start button, whose tap finishes the activity.
 */
package com.eldero.android.product.application.control.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.product.BaseActivity;

/**
 * 新手引导：三页说明，最后一页的按钮关闭引导。
 */
public class HelpGuidActivity extends BaseActivity {

    /**
     * TITLES and TEXTS must keep the same length and order, because getCount uses TITLES.length
     * and every page indexes both arrays with its position.
     */
    private static final int[] TITLES = {R.string.app_screens_guide_title1,
            R.string.app_screens_guide_title2, R.string.app_screens_guide_title3};
    private static final int[] TEXTS = {R.string.app_screens_guide_text1,
            R.string.app_screens_guide_text2, R.string.app_screens_guide_text3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_guid_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.help_guid_pager);
        pager.setAdapter(new GuidePagerAdapter());
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view matches its
            // object only by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(HelpGuidActivity.this).inflate(R.layout.help_guid_page, container, false);
            ((TextView) page.findViewById(R.id.help_guid_page_title)).setText(TITLES[position]);
            ((TextView) page.findViewById(R.id.help_guid_page_text)).setText(TEXTS[position]);
            ((TextView) page.findViewById(R.id.help_guid_page_index)).setText((position + 1) + "/" + getCount());
            // Only the last position wires the button, for example position 2 with counter "3/3";
            // other pages leave it as the page layout declares it.
            View startButton = page.findViewById(R.id.help_guid_page_start);
            if (position == getCount() - 1) {
                startButton.setVisibility(View.VISIBLE);
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            // The adapter attaches the page itself, as PagerAdapter requires, and destroyItem
            // removes that same view.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
