package com.dalnelio.me.common;

/**
 * @describe(描述):配置key
 */

public class ConfigKeys {
    /**
     * 融云token
     */
    public static final String PARAM_RONGCLOUD_TOKEN = "PARAM_RONGCLOUD_TOKEN";
}
