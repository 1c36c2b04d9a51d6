/*
 * Holds shared settings as public static fields: common request parameters, a failure message code
 * and display switches. None are final, so columnPanelClosed and isLightGradeShown act as
 * process-wide state that any code can change.
 */
package com.eldero.android.product.config;

/**
 * 应用常量：请求公共参数、消息码和界面开关
 */
public class AppConstants {
    /** 请求公共参数 siteid / clienttype / uuid / version */
    public static String SITE_ID = "1";
    public static String CLIENT_TYPE = "android";
    public static String DEVICE_UUID = "eldero-android-device";
    public static String VERSION = "1.0";

    /** 请求失败的消息码 */
    public static int MSG_ERROR = -1;

    /** ContentRouter 是否以 Intent 方式打开内容 */
    public static boolean USE_INTENT_JUMP = true;
    /** 推送打开内容时的来源名称 */
    public static String PUSH_SOURCE = "push";
    /** 栏目编辑中固定不可移动的栏目数 */
    public static int FIXED_ITEM_COUNT = 2;
    /** 服务端栏目中默认显示的个数，其余隐藏 */
    public static int DEFAULT_SHOW_COUNT = 6;
    /** 轮播图是否自动滚动 */
    public static boolean BANNER_AUTO_SCROLL = true;

    /** 栏目编辑面板是否已关闭 */
    public static boolean columnPanelClosed = true;
    /** 是否已显示过轻应用视图 */
    public static boolean isLightGradeShown = false;
}
