// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served by any
// repository. Written from the app's calls (PushRegistrar): only the members it uses.
package com.tencent.android.tpush;

/** Answer of XGPushManager.registerPush / unregisterPush. */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
