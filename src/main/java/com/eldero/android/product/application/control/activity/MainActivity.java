/*
 * Hosts the home screen with a left navigation drawer and routes the back key. An open drawer
 * closes first; otherwise the fragment last reported through onSelected may consume the key, and
 * only then does the activity handle it normally. Of the ResourceListener callbacks, only
 * selection is tracked.
 */
package com.eldero.android.product.application.control.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.eldero.android.R;
import com.eldero.android.product.application.control.menu.HomeFragment;
import com.eldero.android.product.application.control.menu.LeftMenuFragment;
import com.eldero.android.product.base.classify.fragment.BackHandledFragment;
import com.eldero.android.product.base.classify.listener.ResourceListener;

/**
 * Launcher: HomeFragment in the content of a DrawerLayout whose left drawer holds LeftMenuFragment.
 * It is the ResourceListener that BackHandledFragment requires of every host, so a column screen
 * shown as a home tab can take the back key (for example to close its column editor).
 */
public class MainActivity extends FragmentActivity implements ResourceListener {

    private DrawerLayout drawerLayout;
    /**
     * This is null until a fragment reports itself, and while it is null the back key goes
     * straight to the default handling.
     */
    private BackHandledFragment currentCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores both, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_frame, new HomeFragment())
                    .add(R.id.left_menu_frame, new LeftMenuFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentCallback == null || !currentCallback.onBackPressed()) {
            // This line is reached when no fragment is selected or the selected one returned false
            // from its onBackPressed.
            super.onBackPressed();
        }
    }

    @Override
    public void onSelected(BackHandledFragment selectedFragment) {
        this.currentCallback = selectedFragment;
    }

    /**
     * Changes and removals are ignored, so a removed fragment stays in currentCallback until
     * another fragment reports a selection.
     */
    @Override
    public void onChanged(BackHandledFragment changedFragment) {
    }

    @Override
    public void onRemoved(BackHandledFragment removedFragment) {
    }
}
