/*
 * Base for fragments whose hosting activity implements ResourceListener. onCreate checks and
 * stores the host, and every onStart reports this fragment to it through onSelected. Subclasses
 * supply onBackPressed.
 */
package com.eldero.android.product.base.classify.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eldero.android.product.base.classify.listener.ResourceListener;

public abstract class BackHandledFragment extends Fragment {

    protected ResourceListener host;

    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked in onCreate, so a host of the wrong type fails before onStart uses the host
        // field.
        if (!(getActivity() instanceof ResourceListener)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.host = (ResourceListener) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        host.onSelected(this);
    }
}
