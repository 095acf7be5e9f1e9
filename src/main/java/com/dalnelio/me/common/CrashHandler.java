/*
 * Installs one process-wide handler that logs an uncaught exception with its thread name and stack
 * trace, then passes it on to the default handler that was in place when init ran.
 */
package com.dalnelio.me.common;

import android.content.Context;
import android.util.Log;

import com.dalnelio.framework.utils.MyLog;

/**
 * 功能描述：未捕获异常处理（单例）：记录崩溃日志后交还系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // init may run again (a new Application in the same process); never chain to itself
        if (current != this) {
            // The previous handler is kept so the usual handling still runs after logging.
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MyLog.e(TAG, "uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        // If there was no previous handler, the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
