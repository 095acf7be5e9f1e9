/*
 * Result codes compared with a server message's code. SyncData accepts only SUCCESS.
 */
package com.dalnelio.me.common;

/**
 * 状态码定义
 */
public class SysStatusCode {

    /**
     * 成功
     */
    public static final int SUCCESS = 0;

    public static final int ERROR = 7;


}
