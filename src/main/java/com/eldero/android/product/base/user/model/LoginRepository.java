/*
 * Sends the login request and stores the resulting UserInfo in the local xUtils database,
 * reporting results to the caller's Handler rather than returning them. login builds the URL
 * through ApiUrlBuilder and posts it with request code 10. On success the body goes through
 * LoginResponseParser and the Bundle is sent as message 12. On error a toast is shown and message
 * 11 is sent. The loggedIn flag is static, so the value set by the login screen is shared by every
 * instance.
 */
package com.eldero.android.product.base.user.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.R;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.config.ApiUrlBuilder;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录页面的 Repository 类，主要包括登录操作及数据库存储，
 * 操作完之后，发送给 handler，由登录页面做进一步处理
 */

public class LoginRepository {
    private Context context;
    private Handler handler;
    private DbManager.DaoConfig daoConfig;
    private DbManager dbManager;
    public static boolean loggedIn = false;

    public static int codeFirst = 111, codeSecond = 222, codeThird = 333,
            codeFourth = 444, codeFifth = 555;

    public LoginRepository(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Opens database version 4 with transactions allowed and no upgrade listener; the
        // DbManager built from it serves getUserInfo, saveUserInfo and clearUserInfo.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("")
                .setDbVersion(4)
                .setAllowTransaction(true)
                .setDbUpgradeListener(null);
        try {
            dbManager = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = null;
        try {
            // findFirst gives the first stored row, or null when the table is empty; a database
            // error is printed and also yields null.
            userInfo = dbManager.selector(UserInfo.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        try {
            // Errors are only printed, so the caller cannot tell a failed save from a good one.
            dbManager.save(userInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clearUserInfo(String userType) {
        try {
            // Deletes all stored UserInfo rows; the argument does not narrow which rows go.
            dbManager.delete(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void login(String loginname, String password, String type) {
        String loginUrl = ApiUrlBuilder.getInstance().getLoginUrl(loginname, password, type);
        RequestParams params = new RequestParams(loginUrl);
        sendRequest(params, 10);
    }

    // 发送网络请求，请求结果通过 handler 发送给登录页面
    public void sendRequest(RequestParams params, final int code) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoginResponseParser parser = new LoginResponseParser(context);
                Bundle bundle;
                // Only code 10, the one login uses, is parsed and forwarded; the Bundle may be
                // null if parsing failed, and the login screen handles that case.
                if (code == 10) {
                    bundle = parser.parse(result);
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Code 10 gets the login-failure text, and any other code gets the data-error
                // text. Either way message 11 follows, so the waiting screen can close its dialog.
                if (code == 10) {
                    ToastManager.getInstance().showToast(context.getString(R.string.user_login_fail), context);
                } else {
                    ToastManager.getInstance().showToast(context.getString(R.string.data_error), context);
                }
                Message msg = new Message();
                msg.what = 11;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
