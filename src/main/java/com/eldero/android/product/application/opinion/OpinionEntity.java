/*
 * Holds one feedback record as strings. FeedbackApi's list parser fills opinionId, siteId,
 * feedback, contact, createTimeText and loginName from the server's infolist entries.
 */
package com.eldero.android.product.application.opinion;

/**
 * Description: 意见反馈实体类
 */
public class OpinionEntity {

    private String opinionId;//  意见id
    private String siteId;// 网站id
    private String clientType;// 客户端类型
    private String state;// 状态
    private String deviceCode;// 设备编号
    private String contact;// 联系方式
    private String createTime;// 创建时间
    private String loginName;// 登录名字
    private String feedback;// 反馈意见
    /**
     * Receives the server's createtime string as-is, kept apart from createTime.
     */
    private String createTimeText;
    
    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }
    
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
    
    public void setContact(String contact) {
        this.contact = contact;
    }
    
    public String getLoginName() {
        return loginName;
    }
    
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
    
    public String getFeedback() {
        return feedback;
    }
    
    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
    
    public String getCreateTimeText() {
        return createTimeText;
    }
    
    public void setCreateTimeText(String createTimeText) {
        this.createTimeText = createTimeText;
    }

    @Override
    public String toString() {
        // Labels use column-style names rather than field names, e.g. opinionId prints as i_id and
        // createTimeText as vc_createtime; unset fields print as null.
        return "OpinionEntity{" +
                "i_id='" + opinionId + '\'' +
                ", i_siteid='" + siteId + '\'' +
                ", i_clienttype='" + clientType + '\'' +
                ", i_state='" + state + '\'' +
                ", vc_devicecode='" + deviceCode + '\'' +
                ", c_contact='" + contact + '\'' +
                ", dt_createtime='" + createTime + '\'' +
                ", vc_userloginname='" + loginName + '\'' +
                ", vc_feedback='" + feedback + '\'' +
                ", vc_createtime='" + createTimeText + '\'' +
                '}';
    }
}
