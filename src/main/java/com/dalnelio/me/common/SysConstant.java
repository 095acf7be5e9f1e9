/*
 * Shared constants: page sizes, broadcast action names and key strings. ALMANAC_URL is read from
 * string resources through MyApplication.getInstance() when this class is first initialised. So
 * the first use of any constant here that is not a compile-time constant must come after the
 * application instance exists. SyncData sends ACTION_REFRESH_DATE_DATA_TAG after saving date data
 * and reminds.
 */
package com.dalnelio.me.common;

import com.dalnelio.me.R;

/**
 * 常量
 *
 */
public class SysConstant {

    /**
     * 一页的数量
     */
    public static final int PAGE_SIZE = 20;

    /**
     * 照片页数量
     */
    public static final int PICTURE_PAGE_SIZE = 9;

    /**
     * 万年历接口地址
     */
    public static final String ALMANAC_URL = MyApplication.getInstance().getString(R.string.almanac_url);

    /**
     * 刷新状态标记
     */
    public static final String ACTION_REFRESH_DATE_DATA_TAG = "action_refresh_datedata_tag";

    /**
     * 提醒标记
     */
    public static final String ACTION_REMIND_ALARM_TAG = "action_remind_alarm_tag";

    /**
     * 是否手势密码(被锁定)
     */
    public static final String IS_GESTURE_PASSWORD = "is_gesture_password";

    /**
     * 是否请求授权
     */
    public static final String IS_REQUEST_PERMISSION = "is_request_permission";

    public static final String REMIND_ALARM_DATE_TAG = "remind_alarm_date_tag";

    public static final String REMIND_ALARM_CONTENT_TAG = "remind_alarm_content_tag";

    /**
     * 微信登录
     */
    public static final String ACTION_RECEIVE_WX_LOGIN = "action_receive_wx_lgoin";

    /**
     * 推送消息标记
     */
    public static final String ACTION_EVENT_RECEIVE_TAG = "action_event_receive_tag";

    public static final String BUSINESS_CODE_TAG = "business_code_tag";
}
