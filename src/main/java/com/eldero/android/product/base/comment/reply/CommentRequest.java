/*
 * Sends comment requests as HTTP POSTs through xUtils and hands each reply to
 * CommentResponseParser, which posts the outcome to the Handler given at construction.
 * requestComments puts all its values in the URL, while submitComment sends form fields with a
 * timestamp and a hashed token. The request code passed to sendRequest picks which parser method
 * runs, and on error the handler gets AppConstants.MSG_ERROR.
 */
package com.eldero.android.product.base.comment.reply;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.R;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.config.AppConstants;

import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评论数据请求
 */
public class CommentRequest {
    private Context context;
    private Handler handler;

    /**
     * These codes are also the message codes the parser sends, so a shared handler can tell list
     * replies from submit replies.
     */
    public static int LIST_CODE = 111;//获取列表
    public static int SUBMIT_CODE = 222;//提交评论

    public CommentRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 请求评论列表
     */
    public void requestComments(String rid, String ctype, String isgood, String industry, int number) {
        // Every filter goes into the URL built by ApiUrlBuilder; the request carries no body
        // fields but is still sent as a POST.
        String requestUrl = ApiUrlBuilder.getInstance().buildCommentListUrl(rid, ctype, isgood, industry, number);
        RequestParams params = new RequestParams(requestUrl);
        sendRequest(params, LIST_CODE);
    }

    /**
     * 提交评论
     */
    public void submitComment(String titleId, String resourceId, String context, String address, String lgname, String moblie) {
        // Here the String parameter named context hides the Context field, so the "context" body
        // field gets the comment text.
        String requestUrl = ApiUrlBuilder.getInstance().buildSubmitUrl();
        RequestParams params = new RequestParams(requestUrl);
        params.addBodyParameter("siteid", AppConstants.SITE_ID);
        params.addBodyParameter("clienttype", AppConstants.CLIENT_TYPE);
        params.addBodyParameter("uuid", AppConstants.DEVICE_UUID);
        params.addBodyParameter("version", AppConstants.VERSION);
        params.addBodyParameter("titleid", titleId);
        params.addBodyParameter("resourceid", resourceId);
        params.addBodyParameter("context", context);
        params.addBodyParameter("address", address);
        params.addBodyParameter("lgname", lgname);
        // The "ctype" field takes the moblie argument.
        params.addBodyParameter("ctype", moblie);
        // One Date feeds both uniquecode and the token, so both carry the same millisecond
        // timestamp; the token is the MD5 of that timestamp, a fixed salt text and the device
        // UUID.
        Date date = new Date();
        params.addBodyParameter("uniquecode", date.getTime() + "");
        params.addBodyParameter("tokenuuid", MD5.md5(date.getTime() + "YOUR_TOKEN_SALT" + AppConstants.DEVICE_UUID));

        sendRequest(params, SUBMIT_CODE);
    }

    /**
     * Responses for both codes go to the same handler. It gets one message per finished request,
     * except when the request is cancelled.
     */
    public void sendRequest(RequestParams params, final int requestCode) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A new parser is made for each reply and given the Context field, not the comment
                // text.
                CommentResponseParser parser = new CommentResponseParser(context);
                if (requestCode == SUBMIT_CODE) {
                    parser.parseSubmitResult(result, handler);
                } else if (requestCode == LIST_CODE) {
                    parser.parseCommentList(result, handler);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Submit failures always show a toast, other failures show one only when b is
                // false, and MSG_ERROR is sent in every case.
                if (requestCode == SUBMIT_CODE) {
                    ToastManager.getInstance().showToast("评论失败！", context);
                } else if (!b) {
                    ToastManager.getInstance().showToast(context.getString(R.string.data_error), context);
                }
                Message message = new Message();
                message.what = AppConstants.MSG_ERROR;
                handler.sendMessage(message);
            }

            // A cancelled request sends no message, so the handler sees neither a result nor
            // MSG_ERROR.
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
