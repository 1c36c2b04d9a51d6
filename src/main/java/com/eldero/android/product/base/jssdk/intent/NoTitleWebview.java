/*
 * Same activity and extra handling as TitleWebview; only the fragment it creates differs, one that
 * hides the title bar.
 */
package com.eldero.android.product.base.jssdk.intent;

import com.eldero.android.product.base.jssdk.CordovaNoTitleFragment;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;

/** TitleWebview without the title bar (same extras). */
public class NoTitleWebview extends TitleWebview {

    @Override
    protected CordovaTitleFragment createFragment() {
        return new CordovaNoTitleFragment();
    }
}
