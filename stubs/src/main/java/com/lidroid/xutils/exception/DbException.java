// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's callers.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
