/*
 * Requests the version endpoint, compares its versionCode with the installed package's, and shows
 * either an update dialog or a toast. Every callback that ends the request dismisses the wait
 * dialog first. The download button passes the url to the system through an ACTION_VIEW intent.
 */
package com.eldero.android.product.base.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.config.ApiUrlBuilder;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本更新检查：向服务器请求最新版本，比应用的 versionCode 新时弹框提供下载（交给系统打开
 * 下载地址），否则提示已是最新版本；请求失败提示检查失败。等待框在两种情况下都关闭。
 */
public class UpdateChecker {

    /**
     * Created lazily by getInstance and holds no state.
     */
    private static UpdateChecker instance;

    private UpdateChecker() {
    }

    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * @param from 调用来源（如 "about"）
     * @param activity 显示提示的页面
     * @param waitDialog 等待框，结束时关闭
     */
    public void checkUpdate(String from, final Activity activity, final MaterialDialog waitDialog) {
        RequestParams params = new RequestParams(ApiUrlBuilder.getInstance().getVersionUrl());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so the dialog closes even when parsing throws.
                dismiss(waitDialog);
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing code defaults to -1 and counts as failure.
                    if (json.optInt("code", -1) != 0) {
                        ToastManager.getInstance().showToast("检查更新失败", activity);
                        return;
                    }
                    // getJSONObject throws when data is missing; the catch below then shows the
                    // failure toast.
                    JSONObject data = json.getJSONObject("data");
                    // A missing versionCode becomes 0 and never exceeds an installed version, so
                    // no update is offered.
                    int serverCode = data.optInt("versionCode", 0);
                    // Server 12 against installed 11 opens the dialog; 11 against 11 shows the
                    // up-to-date toast.
                    if (isNewer(serverCode, getAppVersionCode(activity))) {
                        showUpdateDialog(activity, data.optString("versionName", ""),
                                data.optString("desc", ""), data.optString("url", ""));
                    } else {
                        ToastManager.getInstance().showToast("已是最新版本", activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.getInstance().showToast("检查更新失败", activity);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismiss(waitDialog);
                ToastManager.getInstance().showToast("检查更新失败", activity);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancel only closes the dialog, without any toast.
                dismiss(waitDialog);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 服务器版本号大于应用版本号时才算新版本。
     */
    public static boolean isNewer(int serverVersionCode, int appVersionCode) {
        return serverVersionCode > appVersionCode;
    }

    /**
     * Falls back to 0 when the package is not found, so any positive server code then offers an
     * update.
     */
    private static int getAppVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A null wait dialog is allowed and skipped.
     */
    private static void dismiss(MaterialDialog waitDialog) {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    private void showUpdateDialog(final Activity activity, String versionName, String desc, final String url) {
        // The reply can arrive after the user has left, and then no dialog is shown.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(desc)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
