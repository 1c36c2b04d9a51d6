/*
 * Turns the launching Intent's extras into the fragment's argument names and hosts a
 * CordovaTitleFragment, which subclasses can swap through createFragment. The back key goes to the
 * fragment's page history first.
 */
package com.eldero.android.product.base.jssdk.intent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.eldero.android.R;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;

/**
 * A web page with a title bar. Extras as the callers send them: the URL under "webviewurl" (or
 * the empty key ""), the title under "cordovawebviewtitle" (or "title"), "webviewcontent" (HTML
 * shown instead of loading the URL) and "isgoback" (a String or an int).
 */
public class TitleWebview extends FragmentActivity {

    private CordovaTitleFragment fragment;

    protected CordovaTitleFragment createFragment() {
        return new CordovaTitleFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // On first creation the fragment is added. After recreation the fragment manager has
        // already restored it, so it is only looked up, which keeps back handling attached to the
        // live instance.
        if (savedInstanceState == null) {
            fragment = createFragment();
            fragment.setArguments(webArguments(getIntent()));
            getSupportFragmentManager().beginTransaction().add(R.id.webview_container, fragment).commit();
        } else {
            fragment = (CordovaTitleFragment) getSupportFragmentManager().findFragmentById(R.id.webview_container);
        }
    }

    private static Bundle webArguments(Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String url = extras.getString("webviewurl");
        // An empty or missing "webviewurl" falls back to the extra under the empty key. The title
        // falls back to "title" only when it is null, so an explicitly empty "cordovawebviewtitle"
        // stays empty and the page's own title is shown.
        if (TextUtils.isEmpty(url)) {
            url = extras.getString("", "");
        }
        String title = extras.getString("cordovawebviewtitle");
        if (title == null) {
            title = extras.getString("title", "");
        }
        Object isGoBack = extras.get("isgoback");
        Bundle args = new Bundle();
        args.putString("webviewurl", url);
        args.putString("cordovawebviewtitle", title);
        args.putString("webviewcontent", extras.getString("webviewcontent"));
        // String.valueOf takes either type: an int 3 and a String "3" both become "3", and an
        // absent extra gives "".
        args.putString("isgoback", isGoBack == null ? "" : String.valueOf(isGoBack));
        return args;
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.goBack()) {
            super.onBackPressed();
        }
    }
}
