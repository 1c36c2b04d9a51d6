/*
 * Builds every server endpoint by concatenating onto AppConfig.SERVER_URL, with no separator
 * added, and holds no state beyond its lazily created instance. String arguments pass through enc.
 * Int arguments such as number and pageSize are appended as decimal text.
 */
package com.eldero.android.product.config;

import com.eldero.android.platform.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务端接口地址，全部基于 AppConfig.SERVER_URL（以 "/" 结尾）拼接，参数做 URL 编码
 */
public class ApiUrlBuilder {
    private static ApiUrlBuilder instance;

    private ApiUrlBuilder() {
    }

    public static synchronized ApiUrlBuilder getInstance() {
        if (instance == null) {
            instance = new ApiUrlBuilder();
        }
        return instance;
    }

    /**
     * A null value becomes empty text, so a null channelId gives columns?channelid=&flag=...
     * rather than the word null. Other values go through String.valueOf and form encoding: a space
     * becomes + and & becomes %26, so a value cannot split the query.
     */
    private static String enc(Object value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this raw-text fallback is not expected to run.
            return String.valueOf(value);
        }
    }

    /** 频道下的一级栏目 */
    public String getChannelResourceUrl(String channelId, String flag) {
        return AppConfig.SERVER_URL + "columns?channelid=" + enc(channelId) + "&flag=" + enc(flag);
    }

    /** 栏目下的两级子栏目 */
    public String getChannelResourceUrlAlt(String channelId, String flag) {
        return AppConfig.SERVER_URL + "columns/all?channelid=" + enc(channelId) + "&flag=" + enc(flag);
    }

    /** 栏目下的一级栏目分页，lastId 为上一页最后一个栏目的 orderid */
    public String getResourceModeUrl(String channelId, String flag, String mode, String lastId) {
        // lastId is the orderid of the previous page's last column; an empty lastId is sent as
        // lastid= with no value.
        return AppConfig.SERVER_URL + "columns/page?channelid=" + enc(channelId) + "&flag=" + enc(flag)
                + "&mode=" + enc(mode) + "&lastid=" + enc(lastId);
    }

    public String buildCommentListUrl(String rid, String ctype, String isgood, String industry, int number) {
        // number is appended unencoded; the string arguments are encoded.
        return AppConfig.SERVER_URL + "comments?rid=" + enc(rid) + "&ctype=" + enc(ctype)
                + "&isgood=" + enc(isgood) + "&industry=" + enc(industry) + "&number=" + number;
    }

    /** 提交评论（POST） */
    public String buildSubmitUrl() {
        return AppConfig.SERVER_URL + "comments/submit";
    }

    /** 提交意见反馈（POST） */
    public String getSubmitUrl() {
        return AppConfig.SERVER_URL + "opinions/submit";
    }

    /** 意见反馈列表，pageIndex 从 1 开始 */
    public String buildListUrl(String loginName, int pageSize, String pageIndex) {
        return AppConfig.SERVER_URL + "opinions?loginname=" + enc(loginName) + "&pagesize=" + pageSize
                + "&pageindex=" + enc(pageIndex);
    }

    /** 办件详情页面 */
    public String getApplyDetailUrl(String applyNo) {
        return AppConfig.SERVER_URL + "apply?applyno=" + enc(applyNo);
    }

    /** 登录，type：1 个人，2 法人 */
    public String getLoginUrl(String loginName, String password, String type) {
        return AppConfig.SERVER_URL + "login?loginname=" + enc(loginName) + "&password=" + enc(password)
                + "&type=" + enc(type);
    }

    /** 首页频道 */
    public String getFramesUrl() {
        return AppConfig.SERVER_URL + "frames";
    }

    /** 栏目信息列表：columnIds 逗号分隔；lastId/lastTime 为翻页游标；sinceId 用于统计新信息数 */
    public String getInfoListUrl(String columnIds, String lastId, String lastTime, String sinceId, int pageSize) {
        // Example: getInfoListUrl("3,5", null, null, null, 20) gives
        // infos?columnids=3%2C5&lastid=&lasttime=&sinceid=&pagesize=20, because the comma is
        // encoded.
        return AppConfig.SERVER_URL + "infos?columnids=" + enc(columnIds) + "&lastid=" + enc(lastId)
                + "&lasttime=" + enc(lastTime) + "&sinceid=" + enc(sinceId) + "&pagesize=" + pageSize;
    }

    public String getInfoUrl(String id) {
        return AppConfig.SERVER_URL + "info?id=" + enc(id);
    }

    public String getSearchUrl(String keyword) {
        // A space inside the keyword is sent as +.
        return AppConfig.SERVER_URL + "search?keyword=" + enc(keyword);
    }

    public String getMessagesUrl(String loginName) {
        return AppConfig.SERVER_URL + "messages?loginname=" + enc(loginName);
    }

    public String getVersionUrl() {
        return AppConfig.SERVER_URL + "version";
    }

    public String getJournalsUrl() {
        return AppConfig.SERVER_URL + "journals";
    }
}
