// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served by any
// repository. Written from the app's calls (MessageReceiver): the callbacks it overrides, fed from
// the broadcasts the push service sends, whose form is defined here.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the push service's broadcasts into callbacks.
 * <ul>
 * <li>{@link #ACTION_PUSH_MESSAGE}: a pass-through message, gives onTextMessage.</li>
 * <li>{@link #ACTION_FEEDBACK} with int extra {@link #EXTRA_FEEDBACK_TYPE} (one of the TYPE_
 * constants), int extra {@link #EXTRA_ERROR_CODE} (default 0) and, for tags, String extra
 * {@link #EXTRA_TAG_NAME}; a notification click also carries long extra
 * {@link #EXTRA_ACTION_TYPE} (default 0, a click) and String extra {@link #EXTRA_CUSTOM_CONTENT}
 * (the notification's custom content, a JSON text).</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_FEEDBACK_TYPE = "TPUSH.FEEDBACK";
    public static final String EXTRA_ERROR_CODE = "TPUSH.ERRORCODE";
    public static final String EXTRA_TAG_NAME = "tagName";
    public static final String EXTRA_ACTION_TYPE = "action";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_UNREGISTER = 2;
    public static final int TYPE_SET_TAG = 3;
    public static final int TYPE_DELETE_TAG = 4;
    public static final int TYPE_NOTIFACTION_SHOWED = 5;
    public static final int TYPE_NOTIFACTION_CLICKED = 6;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage());
            return;
        }
        if (!ACTION_FEEDBACK.equals(action)) {
            return;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
            case TYPE_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult());
                break;
            case TYPE_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case TYPE_SET_TAG:
                onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                break;
            case TYPE_DELETE_TAG:
                onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                break;
            case TYPE_NOTIFACTION_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult());
                break;
            case TYPE_NOTIFACTION_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(
                        intent.getLongExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE),
                        intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
                break;
            default:
                break;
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
