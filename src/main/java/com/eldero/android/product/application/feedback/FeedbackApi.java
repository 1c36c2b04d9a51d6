/*
 * Sends feedback to the server and loads the user's past feedback, turning each HTTP outcome into
 * a message on the Handler given to the constructor. submitOpinion posts a form and
 * fetchOpinionList issues a GET; both xUtils callbacks funnel into handleResponse on success or
 * handleError on failure. The caller's handler sees what 111 after an accepted submission, 222
 * with an ArrayList of OpinionEntity for a list, 444 when the list request fails and
 * AppConstants.MSG_ERROR when the submission fails. Server-supplied error text is shown as a toast
 * using the stored context.
 */
package com.eldero.android.product.application.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldero.android.product.application.opinion.OpinionEntity;
import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.config.AppConstants;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description: 意见反馈相关数据API。提交意见，获取意见列表
 */
public class FeedbackApi {
    
    /**
     * Each value is both the type passed to handleResponse and the what of the message the handler
     * receives.
     */
    public static int SUBMIT_TYPE = 111;
    public static int LIST_TYPE = 222;
    
    private Context context;
    private Handler handler;
    
    public FeedbackApi(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }
    
    /**
     * @param feedback 提交的意见
     * @param contactString 用户联系方式
     * @param loginName 用户登录名
     */
    public void submitOpinion(String feedback, String contactString, String loginName) {
        // Fields go in the POST body; loginName, feedback and contactString are sent as given,
        // while siteid, clienttype, uuid and version come from AppConstants.
        String submitUrlString = ApiUrlBuilder.getInstance().getSubmitUrl();
        RequestParams requestParams = new RequestParams(submitUrlString);
        requestParams.addBodyParameter("siteid", AppConstants.SITE_ID);
        requestParams.addBodyParameter("clienttype", AppConstants.CLIENT_TYPE);
        requestParams.addBodyParameter("uuid", AppConstants.DEVICE_UUID);
        requestParams.addBodyParameter("version", AppConstants.VERSION);
        requestParams.addBodyParameter("loginname", loginName);
        requestParams.addBodyParameter("content", feedback);
        requestParams.addBodyParameter("contact", contactString);
        // One Date supplies both uniquecode and the input to the MD5 token, so the two carry the
        // same millisecond timestamp; the token hashes that timestamp, a fixed string and the
        // device UUID concatenated in that order.
        Date date = new Date();
        requestParams.addBodyParameter("uniquecode", "" + date.getTime());
        requestParams.addBodyParameter("tokenuuid",
                MD5.md5(date.getTime() + "YOUR_TOKEN_SALT" + AppConstants.DEVICE_UUID));
        
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) { // 请求成功，如果server返回正确结果
                handleResponse(result, SUBMIT_TYPE);
            }
            
            @Override
            public void onError(Throwable e, boolean isOnCallback) { // 请求失败
                // Only errors not raised inside the callback itself are reported. A submit failure
                // posts AppConstants.MSG_ERROR through handleError(2).
                if (!isOnCallback) {
                    handleError(2);
                }
            }
            
            @Override
            public void onCancelled(CancelledException cex) {
                // 任务取消
            }
            
            @Override
            public void onFinished() {
                // 任务终止。比如失败，取消等
            }
            
        });
    }
    
    /**
     * @param loginName 用户登录名
     * @param pageSize
     * @param pageIndex
     */
    public void fetchOpinionList(String loginName, int pageSize, String pageIndex) {
        // 1 构造URL
        String opinionListUrl = ApiUrlBuilder.getInstance().buildListUrl(loginName, pageSize,
                pageIndex);
        // The login name and paging values are built into the URL by ApiUrlBuilder, so this GET
        // carries no body parameters.
        RequestParams requestParams = new RequestParams(opinionListUrl);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            
            @Override
            public void onSuccess(String result) { // 请求成功，如果server返回正确结果
                // 将返回数据解析成实体类
                handleResponse(result, LIST_TYPE);
            }
            
            @Override
            public void onError(Throwable e, boolean isOnCallback) { // 请求失败
                // Only failures outside the callback are reported; a list failure goes to
                // handleError(1), which posts 444.
                if (!isOnCallback) {
                    handleError(1);
                }
            }
            
            @Override
            public void onCancelled(CancelledException cex) {
                // 任务取消
            }
            
            @Override
            public void onFinished() {
                // 任务终止。比如失败，取消等
            }
            
        });
    }
    
    /**
     * type：SUBMIT_TYPE 提交结果，LIST_TYPE 意见列表
     */
    public void handleResponse(String responseString, int type) {
        // For a submission only a result field equal to the string "true" posts SUBMIT_TYPE; any
        // other value just shows errormsg if present. A missing result or unparsable JSON sends
        // nothing, so the caller gets no reply in those cases.
        if (type == SUBMIT_TYPE) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                Message msg = new Message();
                // errormsg defaults to empty so the toast is skipped when the server omits it or
                // sends null; e.g. {"result":"true","errormsg":"ok"} shows "ok" and then posts
                // 111.
                String errormesg = "";
                if (!jsonObject.isNull("errormsg")) {
                    errormesg = jsonObject.getString("errormsg");
                }
                if (!jsonObject.isNull("result")) {
                    String result = jsonObject.getString("result");
                    if ("true".equals(result)) {
                        if (!"".equals(errormesg)) {
                            Toast.makeText(context, errormesg, Toast.LENGTH_SHORT).show();
                        }
                        msg.what = SUBMIT_TYPE;
                        handler.sendMessage(msg);
                    } else {
                        if (!"".equals(errormesg)) {
                            Toast.makeText(context, errormesg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == LIST_TYPE) {
            // 1 将response 解析成OpinionEntity实体。
            // The list message is always posted. A missing infolist or bad JSON gives an empty or
            // partial list, never null.
            ArrayList<OpinionEntity> opinionList = parseOpinionList(responseString);
            // 2 将实体写入handler中，更新UI
            Message msg = new Message();
            msg.what = LIST_TYPE;
            // obj carries the list so the handler can cast it back to ArrayList<OpinionEntity>.
            msg.obj = opinionList;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * type：1 列表加载失败，其他为提交失败
     */
    public void handleError(int type) {
        // Code 1 means the list failed and posts 444. Any other value posts
        // AppConstants.MSG_ERROR.
        if (type == 1) {
            Message msg = new Message();
            msg.what = 444;
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = AppConstants.MSG_ERROR;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Each infolist entry becomes one OpinionEntity with only non-null fields copied; an absent or
     * null key leaves the matching field unset, and the server's createtime string goes into
     * createTimeText. A parse error stops the loop, keeping the entries already added.
     */
    private ArrayList<OpinionEntity> parseOpinionList(String responseString) {
        ArrayList<OpinionEntity> opinionList = new ArrayList<OpinionEntity>();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (!jsonObject.isNull("infolist")) {
                JSONArray jsonArray = jsonObject.getJSONArray("infolist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    OpinionEntity opinionEntity = new OpinionEntity();
                    JSONObject jsonobj = jsonArray.getJSONObject(i);
                    if (!jsonobj.isNull("iid")) {
                        opinionEntity.setOpinionId(jsonobj.getString("iid"));
                    }
                    if (!jsonobj.isNull("siteid")) {
                        opinionEntity.setSiteId(jsonobj.getString("siteid"));
                    }
                    if (!jsonobj.isNull("content")) {
                        opinionEntity.setFeedback(jsonobj.getString("content"));
                    }
                    if (!jsonobj.isNull("contact")) {
                        opinionEntity.setContact(jsonobj.getString("contact"));
                    }
                    if (!jsonobj.isNull("createtime")) {
                        opinionEntity.setCreateTimeText(jsonobj.getString("createtime"));
                    }
                    if (!jsonobj.isNull("loginname")) {
                        opinionEntity.setLoginName(jsonobj.getString("loginname"));
                    }
                    opinionList.add(opinionEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return opinionList;
    }
}
