/*
 * Reuses the whole web page and JS bridge of CordovaTitleFragment and only hides the title bar by
 * answering false to showTitleBar.
 */
package com.eldero.android.product.base.jssdk;

/** CordovaTitleFragment without its title bar. */
public class CordovaNoTitleFragment extends CordovaTitleFragment {

    @Override
    protected boolean showTitleBar() {
        return false;
    }
}
