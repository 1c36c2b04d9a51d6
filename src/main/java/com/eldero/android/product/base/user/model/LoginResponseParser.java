/*
 * Turns the login response JSON into a Bundle for the login screen's handler. When the top-level
 * result field is the text true, the member object's fields are copied into a new UserInfo.
 * Otherwise the server's message is kept and the stored entity is null. Any parsing failure
 * returns null instead of a Bundle.
 */
package com.eldero.android.product.base.user.model;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 解析登录之后返回的数据，返回一个保存用户信息 UserInfo 对象的 Bundle
 */

public class LoginResponseParser {
    private Context context;

    public LoginResponseParser(Context context) {
        this.context = context;
    }

    public Bundle parse(String result) {
        try {
            Bundle bundle = new Bundle();
            JSONObject jsonObj = new JSONObject(result);
            String resultStr = jsonObj.optString("result");
            // 登录的用户信息
            UserInfo userInfo = new UserInfo();
            // Example: result true with a member object yields a filled UserInfo; result false
            // with message x yields message x and a null entity. A missing result counts as
            // failure.
            if ("true".equals(resultStr)) {
                // If member is absent, optJSONObject gives null and the first setter throws, which
                // the catch turns into a null return; keys missing inside member become empty
                // strings through optString.
                JSONObject memberjsonObj = jsonObj.optJSONObject("member");

                userInfo.setCardId(memberjsonObj.optString("cardid"));
                userInfo.setAuth(memberjsonObj.optString("isauth"));
                userInfo.setLoginName(memberjsonObj.optString("loginname"));
                userInfo.setLoginType(memberjsonObj.optString("loginType"));
                userInfo.setNewName(memberjsonObj.optString("newname"));
                userInfo.setPhone(memberjsonObj.optString("phone"));
                userInfo.setMobile(memberjsonObj.optString("mobile"));
                userInfo.setAddress(memberjsonObj.optString("address"));
                userInfo.setRealName(memberjsonObj.optString("realname"));
                userInfo.setResult(memberjsonObj.optString("result"));
                userInfo.setSessionId(memberjsonObj.optString("sessionid"));
                userInfo.setSunData(memberjsonObj.optString("sundata"));
                userInfo.setTicket(memberjsonObj.optString("ticket"));
                userInfo.setToken(memberjsonObj.optString("token"));
                userInfo.setType(memberjsonObj.optString("type"));
                userInfo.setUuid(memberjsonObj.optString("uuid"));
                userInfo.setEmail(memberjsonObj.optString("email"));
            } else {
                bundle.putString("message", jsonObj.optString("message"));
                userInfo = null;
            }
            //保存用户的实体对象
            bundle.putSerializable("userInfoEntity", userInfo);
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
