/*
 * Serializable user record that xUtils maps to the sduser table, one column per field. The login
 * flow fills it from the response, saves it to the database, passes it inside a Bundle and writes
 * it to SharedPreferences as JSON text. Most fields start as empty strings, while birthday, regno,
 * uniscid and name start as null. Only some fields have setters or getters here. toString and
 * toJsonString walk every field in the same order.
 */
package com.eldero.android.product.base.user.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户信息类
 */
@Table(name = "sduser")
public class UserInfo implements Serializable {

    /**
     * Primary key column; the parser never sets it and the class has no setter, so parsed objects
     * carry 0.
     */
    @Column(name = "id", isId = true)
    private int id = 0;

    /**
     * Read by the login screen for the loginname parameter of the target URL.
     */
    @Column(name = "loginname")
    private String loginname = "";


    @Column(name = "realname")
    private String realname = "";// 真实姓名

    @Column(name = "mobile")
    private String mobile = "";// 手机号

    @Column(name = "address")
    private String address = "";

    @Column(name = "phone")
    private String phone = "";

    @Column(name = "cardid")
    private String cardid = "";

    @Column(name = "result")
    private String result = "";


    @Column(name = "token")
    private String token = "";


    /**
     * Read by the login screen for the usertype parameter of the target URL.
     */
    @Column(name = "type")
    private String type = "";// 1表示公民用户，2表示法人用户


    @Column(name = "sundata")
    private String sundata = "";


    @Column(name = "ticket")
    private String ticket = "";


    @Column(name = "isauth")
    private String isauth = "";


    @Column(name = "sessionid")
    private String sessionid = "";


    @Column(name = "newname")
    private String newname = "";


    /**
     * Read by the login screen for the uuid parameter of the target URL.
     */
    @Column(name = "uuid")
    private String uuid = "";


    /**
     * The column and the JSON key are spelled loginType, while the field is logintype;
     * setLoginType fills it.
     */
    @Column(name = "loginType")
    private String logintype = "";

    @Column(name = "email")
    private String email = ""; //邮箱

    @Column(name = "isreal")
    private String isreal = "";


    @Column(name = "nation")
    private String nation = "";


    @Column(name = "sex")
    private String sex = "";


    @Column(name = "msn")
    private String msn = "";


    @Column(name = "workunit")
    private String workunit = "";


    @Column(name = "qq")
    private String qq = "";


    @Column(name = "starttime")
    private String starttime = "";


    @Column(name = "endtime")
    private String endtime = "";


    @Column(name = "iid")
    private String iid = "";


    /**
     * Has no initial value, so until set it prints as null in toString and toJsonString; the same
     * holds for regno, uniscid and name.
     */
    @Column(name = "birthday")
    private String birthday;


    @Column(name = "regno")
    private String regno;


    @Column(name = "uniscid")
    private String uniscid;


    @Column(name = "name")
    private String name;


    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginName() {
        return loginname;
    }

    public void setLoginName(String loginName) {
        this.loginname = loginName;
    }

    public String getRealName() {
        return realname;
    }

    public void setRealName(String realName) {
        this.realname = realName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public void setCardId(String cardId) {
        this.cardid = cardId;
    }


    public void setResult(String result) {
        this.result = result;
    }


    public void setToken(String token) {
        this.token = token;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setSunData(String sunData) {
        this.sundata = sunData;
    }


    public void setTicket(String ticket) {
        this.ticket = ticket;
    }


    /**
     * Fills the isauth column from the response's isauth key.
     */
    public void setAuth(String auth) {
        this.isauth = auth;
    }


    public void setSessionId(String sessionId) {
        this.sessionid = sessionId;
    }


    public void setNewName(String newName) {
        this.newname = newName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public void setLoginType(String loginType) {
        this.logintype = loginType;
    }

    /**
     * Labels the output UserEntity and lists every column, the null ones included.
     */
    @Override
    public String toString() {
        return "UserEntity{" +
                "id=" + id +
                ", loginname='" + loginname + '\'' +
                ", realname='" + realname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", cardid='" + cardid + '\'' +
                ", result='" + result + '\'' +
                ", token='" + token + '\'' +
                ", type='" + type + '\'' +
                ", sundata='" + sundata + '\'' +
                ", ticket='" + ticket + '\'' +
                ", isauth='" + isauth + '\'' +
                ", sessionid='" + sessionid + '\'' +
                ", newname='" + newname + '\'' +
                ", uuid='" + uuid + '\'' +
                ", loginType='" + logintype + '\'' +
                ", email='" + email + '\'' +
                ", isreal='" + isreal + '\'' +
                ", nation='" + nation + '\'' +
                ", sex='" + sex + '\'' +
                ", msn='" + msn + '\'' +
                ", workunit='" + workunit + '\'' +
                ", qq='" + qq + '\'' +
                ", starttime='" + starttime + '\'' +
                ", endtime='" + endtime + '\'' +
                ", iid='" + iid + '\'' +
                ", birthday='" + birthday + '\'' +
                ", regno='" + regno + '\'' +
                ", uniscid='" + uniscid + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    // 拼接成本身的json字符串
    public String toJsonString() {
        // Builds the JSON by concatenation, writing every value as a quoted string, the numeric id
        // included: an object with id 0 and login name abc starts {"id":"0", "loginname":"abc".
        // The login screen stores this text under the userinfo key.
        return "{\"id\":\"" +
                id +
                "\", \"loginname\":\"" + loginname + '\"' +
                ",\"realname\":\"" + realname + '\"' +
                ", \"mobile\":\"" + mobile + '\"' +
                ",\"address\":\"" + address + '\"' +
                ", \"phone\":\"" + phone + '\"' +
                ", \"cardid\":\"" + cardid + '\"' +
                ",\"result\":\"" + result + '\"' +
                ", \"token\":\"" + token + '\"' +
                ",\"type\":\"" + type + '\"' +
                ", \"sundata\":\"" + sundata + '\"' +
                ", \"ticket\":\"" + ticket + '\"' +
                ", \"isauth\":\"" + isauth + '\"' +
                ", \"sessionid\":\"" + sessionid + '\"' +
                ", \"newname\":\"" + newname + '\"' +
                ",\"uuid\":\"" + uuid + '\"' +
                ", \"loginType\":\"" + logintype + '\"' +
                ", \"email\":\"" + email + '\"' +
                ", \"isreal\":\"" + isreal + '\"' +
                ", \"nation\":\"" + nation + '\"' +
                ", \"sex\":\"" + sex + '\"' +
                ", \"msn\":\"" + msn + '\"' +
                ", \"workunit\":\"" + workunit + '\"' +
                ", \"qq\":\"" + qq + '\"' +
                ", \"starttime\":\"" + starttime + '\"' +
                ",\"endtime\":\"" + endtime + '\"' +
                ", \"iid\":\"" + iid + '\"' +
                ", \"birthday\":\"" + birthday + '\"' +
                ",\"regno\":\"" + regno + '\"' +
                ", \"uniscid\":\"" + uniscid + '\"' +
                ", \"name\":\"" + name + '\"' +
                "}".trim();
    }

}
