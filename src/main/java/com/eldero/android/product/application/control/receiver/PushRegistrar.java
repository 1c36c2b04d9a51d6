/*
 * Registers and unregisters the device with TPush through XGPushManager. It saves the outcome
 * under the "issuccess" preference and reports it to a Handler. The constructor must run before
 * either static method, because it stores the handler and context in static fields that those
 * methods read. A later instance therefore replaces them for all calls. Messages describe the
 * resulting state: what 0 with "success" means registered, and what 111 with "fail" means not
 * registered.
 */
package com.eldero.android.product.application.control.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.utils.PrefsUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 推送注册反注册管理类
 */
public class PushRegistrar {

    private static boolean registered;
    private static Handler handler;
    /**
     * Static, so it is shared by every instance and by the static methods, and it holds whatever
     * context was passed last.
     */
    public static Context context;

    //构造方法
    public PushRegistrar(Handler handler, Context context) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 推送注册
     */
    public static void register() {
        registered = (boolean) PrefsUtils.get(context, "issuccess", false);
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int i) {
                // The preference is written before the message is sent, so code that handles the
                // message can already read the new state.
                PrefsUtils.put(context, "issuccess", true);
                Message message = new Message();
                message.what = 0;
                message.obj = "success";
                handler.sendMessage(message);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                PrefsUtils.put(context, "issuccess", false);
                Message message = new Message();
                message.what = 111;
                message.obj = "fail";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 推送反注册
     */
    public static void unregister() {
        registered = (boolean) PrefsUtils.get(context, "issuccess", false);
        // Unregistering is skipped when the preference says the device is not registered, and in
        // that case the handler gets no message at all.
        if (registered) {
            XGPushManager.unregisterPush(context, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int i) {
                    // A successful unregister leaves the device not registered, so this stores
                    // false and sends 111 "fail". The codes report the state, not whether this
                    // call worked.
                    PrefsUtils.put(context, "issuccess", false);
                    Message message = new Message();
                    message.what = 111;
                    message.obj = "fail";
                    handler.sendMessage(message);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    // A failed unregister leaves the device registered, so the flag goes back to
                    // true and 0 "success" is sent.
                    PrefsUtils.put(context, "issuccess", true);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = "success";
                    handler.sendMessage(message);
                }
            });
        }
    }


}
