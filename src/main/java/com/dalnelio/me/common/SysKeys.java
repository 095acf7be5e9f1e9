package com.dalnelio.me.common;

/**
 * 共享参数key
 *
 */
public class SysKeys {

    /**
     * 用户ID
     */
    public static final String SHARED_USER_ID = "shared_user_id";

    /**
     * 用户昵称
     */
    public static final String SHARED_USER_NICKNAME = "shared_user_nickname";

    /**
     * 用户头像
     */
    public static final String SHARED_USER_AVATAR = "shared_user_avatar";

    /**
     * 用户邮箱
     */
    public static final String SHARED_USER_EMAIL = "shared_user_email";

    /**
     * 用户手机号
     */
    public static final String SHARED_USER_MOBILE = "shared_user_mobile";

    /**
     * 微信授权码
     */
    public static final String SHARED_WX_CODE = "shared_wx_code";

    /**
     * 微信openID
     */
    public static final String SHARED_WX_OPEN_ID = "shared_wx_open_id";

    /**
     * 登录令牌
     */
    public static final String SHARED_USER_TOKEN = "shared_user_token";
}
