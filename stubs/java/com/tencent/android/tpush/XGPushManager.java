// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served by any
// repository. Written from the app's calls (PushRegistrar): only the members it uses. No network:
// the device token is made and kept on the device.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    private static final String PREFS = "tpush_stub";
    private static final String KEY_TOKEN = "token";

    /**
     * Registers the device: keeps (or makes) its token and answers onSuccess(token, 0) on the
     * main looper.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        final String answer = token;
        // Registration here always ends in onSuccess with flag 0 and never calls onFail, whereas
        // the SDK calls onFail when registering with its service fails.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(answer, 0);
            }
        });
    }

    /** Unregisters the device: drops its token and answers onSuccess(null, 0) on the main looper. */
    public static void unregisterPush(Context context, final XGIOperateCallback callback) {
        prefs(context).edit().remove(KEY_TOKEN).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null, 0);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
