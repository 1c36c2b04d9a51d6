/*
 * Drawer menu with cache clearing, a help guide, about, settings and an update check. xUtils
 * injects the layout and cacheSizeText and binds each @Event method to the view with that id.
 * CacheManager measures the cache and reports through cacheHandler. Clearing shows a progress
 * dialog that cannot be cancelled and runs ClearCacheTask, and message 789 then closes the dialog
 * and measures again.
 */
package com.eldero.android.product.application.control.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.feedback.CacheManager;
import com.eldero.android.product.application.control.activity.AboutUs;
import com.eldero.android.product.application.control.activity.HelpGuidActivity;
import com.eldero.android.product.application.control.activity.SettingActivity;
import com.eldero.android.product.base.update.UpdateChecker;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.product_left_fragment)
public class LeftMenuFragment extends BaseFragment {
    //清除缓存
    @ViewInject(R.id.cache_size)
    private TextView cacheSizeText;
    /**
     * Created in initCache, so onResume depends on onViewCreated having run first.
     */
    private CacheManager cacheManager;
    /**
     * Replaced on each view creation, so it always points at this view's labels.
     */
    public Handler cacheHandler;
    private MaterialDialog progressDialog;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measures again on every resume so the label stays current after other screens change the
        // cache.
        cacheManager.measureCacheSize();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initCache() {
        // 清除缓存时刷新handler
        cacheHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:// 运算缓存大小结束
                        // Message 1 carries the formatted size as a String.
                        cacheSizeText.setText((String) msg.obj);
                        break;
                    case 789:
                        // Relies on progressDialog having been set by the clear click before
                        // message 789 arrives.
                        progressDialog.dismiss();
                        cacheManager.measureCacheSize();
                        break;
                    default:
                        break;
                }
            }
        };
        cacheManager = new CacheManager(cacheHandler);
        cacheManager.measureCacheSize();
    }

    @Event(value = R.id.qingkonghuancun)
    private void qingkonghuancunClick(View view) {
        if (!ClickUtils.isFastDoubleClick()) {
            // An empty size label is taken to mean there is nothing to clear, so only a toast is
            // shown.
            if (TextUtils.isEmpty(String.valueOf(cacheSizeText.getText()))) {
                Toast.makeText(getActivity(), "缓存已清空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                progressDialog = new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).content(R.string.please_wait_clear).progress(
                        true, 0).cancelable(false).show();
                // ClearCacheTask is an inner class of CacheManager, so it is created through that
                // instance.
                cacheManager.new ClearCacheTask().execute();
            }
        }
    }

    @Event(value = R.id.xinshouyindao)
    private void xinshouyindaoClick(View view) {
        if (!ClickUtils.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HelpGuidActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Event(value = R.id.guanyuwomen)
    private void guanyuwomenClick(View view) {
        if (!ClickUtils.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AboutUs.class);
            getActivity().startActivity(intent);
        }
    }

    @Event(value = R.id.shezhi)
    private void shezhiClick(View view) {
        if (!ClickUtils.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SettingActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Event(value = R.id.banbengengxin)
    private void banbengengxinClick(View view) {
        if (!ClickUtils.isFastDoubleClick()) {
            MaterialDialog updateDialog = new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).content(R.string.please_wait).progress(true, 0).cancelable(false).show();
            // The progress dialog is handed to the update checker because nothing in this class
            // dismisses it.
            UpdateChecker.getInstance().checkUpdate("about", getActivity(), updateDialog);
        }
    }
}
