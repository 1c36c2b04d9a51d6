/*
 * Subclasses get their view inflated and bound by xUtils from their own annotations, so they write
 * no inflation code.
 */
package com.eldero.android.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Fragment whose view comes from its @ContentView layout, with its @ViewInject fields and @Event
 * handlers bound by xUtils.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inject inflates the @ContentView layout and fills the annotated fields before it returns
        // the root, so those fields are ready by onActivityCreated.
        return x.view().inject(this, inflater, container);
    }
}
