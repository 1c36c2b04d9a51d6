/*
 * Hosts a WebView and acts as the CordovaInterface for the page's plugins. onCreateView reads the
 * arguments, wires the title bar and loads the URL or HTML. The page calls JsBridge.exec, which
 * posts to the UI thread, where exec finds or creates the plugin for the service and runs the
 * action. Plugin answers travel back through CallbackContext to sendToPage, which calls the page's
 * callback. A plugin that starts another screen is remembered in resultPlugin until
 * onActivityResult hands it the answer; webView is nulled in onDestroyView, and every later path
 * checks for that.
 */
package com.eldero.android.product.base.jssdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.FileUtils;
import com.eldero.android.platform.widget.ImageChooseDialog;
import com.eldero.android.platform.widget.VideoAndPicDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A web page with a title bar (back, and the "cordovawebviewtitle" text, or the page's own title
 * when that is empty). Loads "webviewurl", or shows "webviewcontent" with "webviewurl" as base.
 * "isgoback" "3" makes back close the screen at once; otherwise back first walks the page history.
 * <p>
 * The page runs the JS SDK's plugins (ElderoJSSDK) through
 * {@code window.ElderoJSBridge.exec(service, action, argsJson, callbackId)}; the answer comes back
 * as {@code window.ElderoJSSDKCallback(callbackId, success, message)}, message being the JSON
 * object on success and a string on error.
 */
public class CordovaTitleFragment extends Fragment implements CordovaInterface {

    public static final String JS_BRIDGE = "ElderoJSBridge";
    public static final String JS_CALLBACK = "ElderoJSSDKCallback";

    protected WebView webView;
    private TextView titleText;
    private String title;
    private String isGoBack;
    /**
     * Holds one plugin instance per service name, created on first use; later calls to the same
     * service share that instance's state for the rest of the screen's life.
     */
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    /**
     * Only one plugin waits for a result at a time; a later startActivityForResult replaces an
     * earlier one.
     */
    private CordovaPlugin resultPlugin;

    /** False in CordovaNoTitleFragment. */
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        // Missing arguments behave like an empty Bundle, so the screen opens blank with an empty
        // title rather than failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        title = args.getString("cordovawebviewtitle", "");
        isGoBack = args.getString("isgoback", "");
        view.findViewById(R.id.webview_titlebar).setVisibility(showTitleBar() ? View.VISIBLE : View.GONE);
        titleText = (TextView) view.findViewById(R.id.webview_title);
        titleText.setText(title);
        view.findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button and the activity's back key share goBack: page history
                // first, then close.
                if (!goBack() && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        webView = (WebView) view.findViewById(R.id.webview_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page title is used only when no title argument was given; a given title is
                // never replaced by later page loads.
                if (TextUtils.isEmpty(title)) {
                    titleText.setText(pageTitle);
                }
            }
        });
        // Exposed to the page as window.ElderoJSBridge; only the @JavascriptInterface method of
        // JsBridge is callable from script.
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE);

        String url = args.getString("webviewurl", "");
        String content = args.getString("webviewcontent");
        // HTML content wins over the URL: with both given, the URL only serves as the base for
        // relative links; with neither, the view stays empty.
        if (!TextUtils.isEmpty(content)) {
            webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    /** Steps back in the page history; false when back should close the screen instead. */
    public boolean goBack() {
        // isgoback "3" turns history walking off entirely, so back always closes; any other value,
        // including "", walks history while it can.
        if (!"3".equals(isGoBack) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Runs a plugin action for the page (what the page's bridge call does on the UI thread). The
     * plugin's answer, or an error for an unknown service or action, goes to the page's callback.
     */
    public void exec(String service, String action, String argsJson, String callbackId) {
        CallbackContext callbackContext = new CallbackContext(callbackId, new CallbackContext.Listener() {
            @Override
            public void onResult(String id, boolean success, String message) {
                sendToPage(id, success, message);
            }
        });
        // Plugins are created lazily from ElderoJSSDK and initialized once with this fragment
        // before being cached; an unknown service yields null, is not cached, and is reported as
        // an error below.
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            plugin = ElderoJSSDK.createPlugin(service);
            if (plugin != null) {
                plugin.initialize(this);
                plugins.put(service, plugin);
            }
        }
        try {
            // Empty argument text is treated as an empty array. Example: exec("ChooseImage",
            // "nope", "", "7") with the plugin registered gets false from execute, so the page
            // receives callback "7" with success false and message "unknown action
            // ChooseImage.nope". Malformed argument JSON lands in the catch and reports the
            // parser's message instead.
            if (plugin == null || !plugin.execute(action, new JSONArray(TextUtils.isEmpty(argsJson) ? "[]" : argsJson), callbackContext)) {
                callbackContext.error("unknown action " + service + "." + action);
            }
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void sendToPage(String callbackId, boolean success, String message) {
        // On success the message is spliced in as a JSON literal, so it must be valid JSON; on
        // error it is quoted into a JS string. The leading window.X && guard lets a page without
        // the callback ignore the answer. Example: id "7" with error "bad" gives
        // window.ElderoJSSDKCallback && window.ElderoJSSDKCallback("7",false,"bad");
        final String js = "window." + JS_CALLBACK + " && window." + JS_CALLBACK + "(" + JSONObject.quote(callbackId)
                + "," + success + "," + (success ? message : JSONObject.quote(message)) + ");";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                // evaluateJavascript exists from API 19; older versions run the same script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl("javascript:" + js);
                }
            }
        };
        // WebView calls must run on the UI thread, so an answer from another thread is posted to
        // the view, and dropped when the view is already gone.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else if (webView != null) {
            webView.post(run);
        }
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        resultPlugin = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CordovaPlugin plugin = resultPlugin;
        // Cleared before dispatch so that a plugin starting another screen from its own
        // onActivityResult registers itself afresh.
        resultPlugin = null;
        if (plugin == null) {
            return;
        }
        // The gallery answers with a Uri; the plugin reads the picked files' paths under
        // "select_result", as a multi-image picker gives them.
        boolean pick = requestCode == ImageChooseDialog.PICK_IMAGES_REQUEST || requestCode == VideoAndPicDialog.PICK_MEDIA_REQUEST;
        // Only a picker answer carrying a single Uri and no "select_result" list is converted. If
        // the path lookup throws, an empty list is still put, so the plugin sees zero files rather
        // than a missing extra.
        if (pick && resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && !data.hasExtra("select_result")) {
            ArrayList<String> paths = new ArrayList<String>();
            try {
                paths.add(FileUtils.getFileFromUri(getActivity(), data.getData()).getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.putStringArrayListExtra("select_result", paths);
        }
        plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Destroying and nulling the view makes later bridge calls and queued answers return early
        // instead of touching a dead WebView.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /** What the page calls; plugins show dialogs, so the call moves to the UI thread. */
    private class JsBridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String argsJson, final String callbackId) {
            // webView is read once into a local, so onDestroyView cannot null it between the check
            // and the post; calls arriving after destruction are dropped.
            View view = webView;
            if (view == null) {
                return;
            }
            view.post(new Runnable() {
                @Override
                public void run() {
                    CordovaTitleFragment.this.exec(service, action, argsJson, callbackId);
                }
            });
        }
    }
}
