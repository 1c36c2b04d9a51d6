/*
 * Hosts the login screen as two fixed tabs over a ViewPager. Each page is a LoginFragment built
 * with its tab position, and that fragment maps position 0 to user type 1 and any other position
 * to type 2. onCreate inflates the layout and runs initViews before initViewPager, because
 * initViewPager uses the tabLayout and viewPager fields that initViews fills.
 */
package com.eldero.android.product.base.user.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.user.fragment.LoginFragment;

/**
 * 登录页面，嵌套Fragment,TabLayout和ViewPager
 */

public class JnzwfwLoginActivity extends BaseActivity {
    private RelativeLayout backLayout;
    private ImageView backArrow;
    private TextView titleView;
    private LoginPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jnzwfw_activity_moreservice);
        initViews();
        initViewPager();
    }

    private void initViewPager() {
        pagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab per adapter page and takes each tab's label from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED makes the two tabs share the full width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title_txt);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("");
        tabLayout = (TabLayout) findViewById(R.id.ac_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.ac_tab_vp);
        backArrow = (ImageView) findViewById(R.id.top_arrow_back_img);
        backLayout = (RelativeLayout) findViewById(R.id.top_back_rl);
        backArrow.setVisibility(View.VISIBLE);
        // The back area records the click through ClickUtils, then closes this screen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ClickUtils().addClick(JnzwfwLoginActivity.this);
                finish();
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps each created fragment in the FragmentManager, so getItem is only
     * called for a position that has no fragment yet.
     */
    private class LoginPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the fragment's tabpos argument, which decides its hint and user
            // type.
            return LoginFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the gmyh label, and every other position gets the fryh label.
            if (position == 0)
                return getResources().getString(R.string.gmyh);
            return getResources().getString(R.string.fryh);
        }
    }
}
