// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served by any
// repository. Written from the app's calls (MessageReceiver): the callbacks it overrides; the
// notification-click broadcast, whose form is defined here, feeds the one the app acts on.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the push service's notification-click broadcast into onNotifactionClickedResult:
 * {@link #ACTION_FEEDBACK} with int extra {@link #EXTRA_FEEDBACK_TYPE} {@link #TYPE_NOTIFACTION_CLICKED},
 * long extra {@link #EXTRA_ACTION_TYPE} (default 0, a click) and String extra
 * {@link #EXTRA_CUSTOM_CONTENT} (the notification's custom content, a JSON text). The other
 * callbacks are the receiver's part of the SDK; this stand-in answers registration through
 * XGIOperateCallback instead.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_FEEDBACK_TYPE = "TPUSH.FEEDBACK";
    public static final String EXTRA_ACTION_TYPE = "action";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    public static final int TYPE_NOTIFACTION_CLICKED = 6;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_FEEDBACK.equals(intent.getAction())
                && intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0) == TYPE_NOTIFACTION_CLICKED) {
            onNotifactionClickedResult(context, new XGPushClickedResult(
                    intent.getLongExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE),
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
}
