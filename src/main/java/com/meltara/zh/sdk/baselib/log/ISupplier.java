/*
 * Callback through which logging obtains the current user id, the application Context and the log
 * timestamp.
 */
package com.meltara.zh.sdk.baselib.log;

import android.content.Context;

public interface ISupplier {
    //返回登录用户标识
    String getUserId();

    //获取当前应用Context
    Context getAppContext();

    //日志时间
    long getLogTime();
}
