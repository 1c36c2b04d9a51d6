/*
 * Pages resource entities as fragments in a ViewPager, running its own FragmentTransaction.
 * instantiateItem and destroyItem queue add, attach and detach on one shared transaction, which
 * finishUpdate commits and executes at once. Fragment tags are built from the container id and the
 * hash of the resource id, so a fragment follows its resource when the list is reordered.
 * getItemPosition maps a fragment back to its new index or drops it, and setPrimaryItem keeps the
 * menu and user-visible hint on for the current page only.
 */
package com.eldero.android.product.base.classify.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.android.product.base.FragmentFactory;
import com.eldero.android.product.base.classify.resource.ResourceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassifyPagerAdapter extends PagerAdapter {
    private List<ResourceEntity> items = new ArrayList<ResourceEntity>();
    private FragmentManager fragmentManager;
    /**
     * Opened by the first instantiateItem or destroyItem of an update pass and cleared by
     * finishUpdate, so every change in one pass lands in one commit.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * The page last given to setPrimaryItem; any other fragment handed out by instantiateItem
     * starts with its menu and visible hint off.
     */
    private Fragment currentPrimary = null;
    private Activity activity;
    private FragmentFactory fragmentFactory;
    private HashMap<String, Fragment> fragmentCache = new HashMap<String, Fragment>();

    @SuppressLint("HandlerLeak")
    public ClassifyPagerAdapter(FragmentManager fm, List<ResourceEntity> classifyList,
                                Activity activity) {
        this.fragmentManager = fm;
        this.items = classifyList;
        this.activity = activity;
        fragmentFactory = new FragmentFactory(activity);
    }

    public void setItems(List<ResourceEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Every page is built by the factory with "classify" as its source and the top bar hidden.
     */
    public Fragment createFragment(int position) {
        String from = "classify";
        String showTopBar = "noshow";
        ResourceEntity currentItem = items.get(position);
        Fragment fragment = fragmentFactory.createClassifyFragment(currentItem, showTopBar, from);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getResourceName();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Looks up the fragment's "resourceid" argument in the current list. For example, if that
     * resource moved from index 0 to 2, 2 is returned and the fragment is kept; if it is gone,
     * POSITION_NONE makes the pager destroy the page. Fragments without arguments fall back to the
     * default, which reports them unchanged.
     */
    @Override
    public int getItemPosition(Object object) {
        Bundle args = ((Fragment) object).getArguments();
        if (args != null) {
            String resourceId = args.getString("resourceid");
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getResourceId().equals(resourceId)) {
                    return i;  //这个是fragment页面改变不会重新加载fragment，只随栏目移动位置
                }
            }
            return POSITION_NONE; //这个是如果fragment的内容有改变就重新加载页面内容
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        // The tag combines the container id and the item id. A fragment found by this tag is
        // therefore the one last added for this resource.
        final String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment found here was only detached before, so attaching it restores its view
        // without creating a new fragment.
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = createFragment(position);

            currentTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Bundle args = ((Fragment) object).getArguments();
        if (args != null) {
            args.getString("resourceid");
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager under its tag, which lets instantiateItem
        // find and reattach it later.
        currentTransaction.detach((Fragment) object);

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // On a page change the old primary loses its menu and visible hint and the new one gains
        // both; repeated calls for the same page do nothing.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Executing the pending transaction right after commit makes the added and attached
        // fragments create their views before the pager next calls isViewFromObject.
        if (currentTransaction != null) {
            currentTransaction.commit();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a pager child when that child is the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, and restoreState ignores what it receives.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * The id comes from the resource id, so fragment tags follow resources rather than positions.
     */
    public long getItemId(int position) {
        return items.get(position).getResourceId().hashCode();
    }

    private static String makeFragmentName(int viewId, long id) {
        // For example, container id 7 and item id 42 give the tag android:switcher:7:42.
        return "android:switcher:" + viewId + ":" + id;
    }
}
