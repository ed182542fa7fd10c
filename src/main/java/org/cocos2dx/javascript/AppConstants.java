/*
 * Holds the shared string constants: app identifiers for the game server, WeChat and QQ, the
 * preference file and keys under which login details are kept, and the broadcast action names for
 * WeChat login and payment.
 */
package org.cocos2dx.javascript;

public class AppConstants {

    // 游戏服务器、微信、QQ 的应用标识（占位，发布时换成真实值）
    public static final String RED_APP_ID = "YOUR_RED_APP_ID";
    public static final String RED_APP_SECRET = "YOUR_RED_APP_SECRET";
    public static final String WEAPP_ID = "wx0000000000000000";
    public static final String WEAPP_SECRET = "YOUR_WEAPP_SECRET";
    public static final String WEPAY_PARTNER_ID = "YOUR_WEPAY_PARTNER_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    // 登录信息
    public static final String SP_LOGIN_INFO_NAME = "login_info";
    public static final String SP_LOGIN_INFO_RED_SESSION_ID = "red_session_id";
    public static final String SP_LOGIN_INFO_RED_HEAD_IMG_URL = "red_head_img_url";
    public static final String SP_LOGIN_INFO_RED_NICK_NAME = "red_nick_name";
    public static final String SP_LOGIN_INFO_RED_VIP_LEVEL = "red_vip_level";

    /**
     * The WeChat tests expect the login action after a successful login and the pay action after a
     * payment answer with code 0.
     */
    public static final String ACTION_ID_WECHAT_LOGIN_SUCCESS = "com.calvemex.logical.ACTION_WECHAT_LOGIN_SUCCESS";
    public static final String ACTION_ID_WECHAT_PAY_SUCCESS = "com.calvemex.logical.ACTION_WECHAT_PAY_SUCCESS";
}
