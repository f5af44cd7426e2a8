/*
 * Forwards messages to android.util.Log at debug, info and error level, but only while
 * GlobalConf.isLogged is true. Each message passes through String.valueOf, so a null message
 * prints "null" instead of failing.
 */
package com.meltara.zh.sdk.baselib.utils.log;

import android.util.Log;

import com.meltara.zh.sdk.baselib.utils.GlobalConf;

/**
 * 控制台日志，受 GlobalConf.isLogged 开关控制
 */
public class FinLog {

    private static final String DEFAULT_TAG = "FinLog";

    public static void d(String tag, String message) {
        if (GlobalConf.isLogged) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (GlobalConf.isLogged) {
            Log.i(tag, String.valueOf(message));
        }
    }

    /**
     * Logs under DEFAULT_TAG.
     */
    public static void e(String message) {
        e(DEFAULT_TAG, message);
    }

    public static void e(String tag, String message) {
        if (GlobalConf.isLogged) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (GlobalConf.isLogged) {
            Log.e(tag, String.valueOf(message), tr);
        }
    }
}
