/*
 * Turns comment JSON replies into Handler messages and shows toasts for server messages and
 * outcomes along the way. CommentRequest creates one parser per reply and calls the method that
 * matches its request code. A successful parse sends CommentRequest.SUBMIT_CODE or LIST_CODE,
 * while a rejected submit or a thrown exception sends AppConstants.MSG_ERROR.
 */
package com.eldero.android.product.base.comment.reply;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.config.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论数据解析
 */
public class CommentResponseParser {
    private Context context;

    public CommentResponseParser(Context context) {
        this.context = context;
    }

    /**
     * Sends SUBMIT_CODE with a Boolean obj telling whether the comment was published at once, or
     * MSG_ERROR when the submit is rejected. A missing result key, or a missing autoaudit key on
     * success, throws, and then MSG_ERROR is sent.
     */
    public void parseSubmitResult(String result, Handler handler) {
        try {
            String msg = "";
            Message message = new Message();
            boolean isAutoPublish = false;
            JSONObject jsonObject = new JSONObject(result);
            // Only the string "true" counts: get returns the stored object, so a JSON boolean true
            // is a Boolean, fails equals and takes the rejection path; autoaudit is compared the
            // same way.
            boolean isSuccess = "true".equals(jsonObject.get("result"));
            if (isSuccess) {
                if ("true".equals(jsonObject.get("autoaudit"))) {
                    isAutoPublish = true;
                    ToastManager.getInstance().showToast("评论成功", context);
                } else if ("false".equals(jsonObject.get("autoaudit"))) {
                    ToastManager.getInstance().showToast("评论成功，待审核", context);
                }
                message.obj = isAutoPublish;
                message.what = CommentRequest.SUBMIT_CODE;
            } else {
                // isNull is true both for an absent key and for JSON null, so either case gives
                // the generic failure toast.
                if (!jsonObject.isNull("message")) {
                    msg = jsonObject.getString("message");
                }
                if (msg == null || "".equals(msg)) {
                    ToastManager.getInstance().showToast("评论失败", context);
                } else {
                    ToastManager.getInstance().showToast(msg, context);
                }
                message.what = AppConstants.MSG_ERROR;
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            // Only the stack trace is printed here; no toast is shown, unlike on the rejection
            // path.
            e.printStackTrace();
            handler.sendEmptyMessage(AppConstants.MSG_ERROR);
        }
    }

    /**
     * Sends LIST_CODE with a list, which is empty when infolist is absent. A parse error anywhere
     * sends MSG_ERROR.
     */
    public void parseCommentList(String result, Handler handler) {
        try {
            // Items keep the order of the server array.
            ArrayList<CommentItem> items = new ArrayList<CommentItem>();
            Message message = new Message();

            JSONObject jsonObject = new JSONObject(result);
            // The server message is shown only when modecode is present too; the list is parsed
            // either way.
            if (!jsonObject.isNull("modecode") && !jsonObject.isNull("message")) {
                ToastManager.getInstance().showToast(jsonObject.getString("message"), context);
            }
            if (!jsonObject.isNull("infolist")) {
                JSONArray jsonArray = jsonObject.getJSONArray("infolist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An entry that is not a JSON object throws here, and the whole parse ends in
                    // MSG_ERROR.
                    JSONObject object = jsonArray.getJSONObject(i);

                    CommentItem commentItem = new CommentItem();
                    // Each field is copied only when present and not null; missing fields keep
                    // CommentItem's defaults.
                    if (!object.isNull("commentid")) {
                        commentItem.setCommentId(object.getString("commentid"));
                    }
                    if (!object.isNull("clienttype")) {
                        commentItem.setClientType(object.getString("clienttype"));
                    }
                    if (!object.isNull("context")) {
                        commentItem.setContext(object.getString("context"));
                    }
                    if (!object.isNull("infotime")) {
                        commentItem.setInfoTime(object.getString("infotime"));
                    }
                    if (!object.isNull("address")) {
                        commentItem.setAddress(object.getString("address"));
                    }
                    if (!object.isNull("nameimage")) {
                        commentItem.setNameImage(object.getString("nameimage"));
                    }
                    if (!object.isNull("name")) {
                        commentItem.setName(object.getString("name"));
                    }
                    if (!object.isNull("goodnum")) {
                        String goodnum = object.getString("goodnum");
                        // An empty goodnum becomes 0; a non-numeric one throws
                        // NumberFormatException, which drops the whole list and sends MSG_ERROR
                        // instead.
                        if (goodnum != null && !"".equals(goodnum)) {
                            commentItem.setGoodNum(Integer.parseInt(goodnum));
                        } else {
                            commentItem.setGoodNum(0);
                        }
                    }
                    if (!object.isNull("isgood")) {
                        commentItem.setIsGood(object.getString("isgood"));
                    }

                    items.add(commentItem);
                }
            }
            // obj is never null: it is an empty list when infolist is absent or is an empty array.
            message.what = CommentRequest.LIST_CODE;
            message.obj = items;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(AppConstants.MSG_ERROR);
        }
    }

}
