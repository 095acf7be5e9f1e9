// Stand-in for the Weibo SDK (not served by any registry), written from the app's callers.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
