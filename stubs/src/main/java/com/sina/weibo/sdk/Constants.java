// Stand-in for the Weibo SDK demo's Constants (not served by any registry), written from the app's callers.
package com.sina.weibo.sdk;

public interface Constants {
    /** 微博开放平台应用 key（本机替身授权不校验它） */
    String APP_KEY = "weibo_app_key";
}
