/*
 * Receives TPush callbacks and, when a notification is clicked, opens the pushed content. Each
 * callback first reads the "issetting_pushopen" flag from the "config_info" preferences, and it
 * does nothing unless that flag is true. On a click, the "id" in the notification's custom JSON is
 * passed to an AttachmentRequester along with this receiver's handler. When the request reports
 * MSG_SUCCESS, the handler builds an intent for the returned InfoItem through ContentRouter. It
 * then starts that intent with the context stored in the context field by the click callback. The
 * shown-notification and text-message callbacks only store the context, and the remaining
 * callbacks are empty.
 */
package com.eldero.android.product.application.control.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.base.ContentRouter;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TPush自定义消息透传接收器
 */
@SuppressLint("HandlerLeak")
public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * The preferences are re-read in every callback, so a change to the push setting applies from
     * the next push on, with no restart needed.
     */
    private SharedPreferences prefs = null;
    private Boolean pushOpen;
    private String pushId;
    Context context;
    InfoItem pushEntity = new InfoItem();

    /**
     * The no-argument Handler binds to the looper of the thread that builds this receiver, so
     * handleMessage runs on that thread, whichever thread the requester posts from.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AttachmentRequester.MSG_SUCCESS) {
                pushEntity = (InfoItem) msg.obj;
                // The context here is the one the click callback stored before it created the
                // requester, so on this path it is already set.
                Intent intent = ContentRouter.createIntent(context, pushEntity, "push", AppConstants.PUSH_SOURCE, 0);
                if (intent != null) {
                    // The context belongs to a broadcast receiver, not an Activity, so starting an
                    // activity from it needs NEW_TASK. CLEAR_TOP removes the activities above an
                    // existing copy of the target in that task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        }
    };

    // 反注册回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        prefs = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
        pushOpen = prefs.getBoolean("issetting_pushopen", false);
        // The flag defaults to false, so pushes are ignored until the setting has been saved as
        // true.
        if (pushOpen) {
            this.context = context;
        }
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        prefs = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
        pushOpen = prefs.getBoolean("issetting_pushopen", false);
        if (pushOpen) {
            this.context = context;
        }
    }


    //推送注册回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {

    }

    //推送点击处理
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        prefs = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
        pushOpen = prefs.getBoolean("issetting_pushopen", false);
        if (pushOpen) {
            this.context = context;
            // Only the plain click action is handled, and any other action type reported through
            // this callback is ignored.
            if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
                String customContent = message.getCustomContent();
                JSONObject jsonobject = null;
                try {
                    // Custom content that is not valid JSON object text throws JSONException,
                    // which is caught below and only printed, so nothing opens.
                    jsonobject = new JSONObject(customContent);
                    // isNull is true both when "id" is missing and when it is JSON null, so a
                    // click without an id makes no request.
                    if (!jsonobject.isNull("id")) {
                        pushId = jsonobject.getString("id");
                        //请求详情
                        AttachmentRequester requester = new AttachmentRequester(this.context, handler);
                        // The result comes back asynchronously through handler. A MSG_SUCCESS
                        // message carries the InfoItem in msg.obj.
                        requester.request(pushId, "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
