package com.dalnelio.me.common;

/**
 * 业务状态码
 *
 */
public class SysBusinessCode {

    /**
     * 默认业务状态
     */
    public static final int MAP_DEFAULT_CODE = 0;

    /**
     * 跳转到红署页面
     */
    public static final int MAP_GO_HS_CODE = 1;
}
