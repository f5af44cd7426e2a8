/*
 * Default ISupplier that gives the log system an app context, a user id and a log timestamp. It
 * prefers the external supplier set through setOutSupplier and falls back to ContextUtil and to
 * values persisted with LogSetting. The user id and the offset between external and local time are
 * written to LogSetting, so they outlive the process. Exceptions thrown by the external supplier
 * are printed and swallowed, and the local fallback is used instead.
 */
package com.meltara.zh.sdk.baselib.log.ctrl;

import android.content.Context;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.log.ISupplier;
import com.meltara.zh.sdk.baselib.log.store.LogSetting;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;

/**
 * @Description: 默认供应输出
 */

public final class DefSupplier implements ISupplier {

    private static DefSupplier inst;
    private Context appContext;
    private static ISupplier outSupplier;
    private String curUserId;

    /**
     * Created lazily on the first call, with no locking.
     */
    public static DefSupplier inst() {
        if (inst == null) {
            inst = new DefSupplier();
        }
        return inst;
    }

    public static void setOutSupplier(ISupplier supplier) {
        outSupplier = supplier;
    }

    @Override
    public Context getAppContext() {
        // Cached once it is non-null, so a supplier set later does not replace a context already
        // obtained. The external supplier is tried first, then ContextUtil.
        if (appContext == null) {
            try {
                if (outSupplier != null) {
                    appContext = outSupplier.getAppContext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (appContext == null) {
                appContext = ContextUtil.getAppContext();
            }
        }
        return appContext;
    }

    /**
     * 获取用户ID
     * 有外部供应就使用第一获取，并和本地记录的ID比较，如更换了用户，更新记录的ID
     * 没有外部就使用本地记录的值
     */
    @Override
    public String getUserId() {
        if (outSupplier != null) {
            try {
                String outUserId = outSupplier.getUserId();
                if (!TextUtils.isEmpty(outUserId) && !outUserId.equals(curUserId)) {
                    LogSetting.put("LOG_CUR_USER_ID", outUserId);
                }
                curUserId = outUserId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without an external supplier, the last persisted id is used, including one saved in
            // an earlier session.
            curUserId = LogSetting.get("LOG_CUR_USER_ID");
        }
        return TextUtils.isEmpty(curUserId) ? "0" : curUserId;
    }

    /**
     * 获取当前时间，存在跟服务器时间差异的，需要调整
     */
    @Override
    public long getLogTime() {
        // Example: local 1,000,000 and external 1,000,500 give newDiff 500. With a stored diff of
        // 450, |450−500| = 50 is not over 100, so nothing is written. A stored 300 gives 200 and
        // is replaced with 500.
        long curTime = System.currentTimeMillis();
        long logTime = curTime;
        if (outSupplier != null) {
            try {
                logTime = outSupplier.getLogTime();
                if (logTime <= 0) {
                    logTime = curTime;
                } else {
                    long newDiff = logTime - curTime;
                    String oldDiff = LogSetting.get("LOG_TIME_DIFF");
                    if (!TextUtils.isEmpty(oldDiff)) {
                        //如果差异度过大，就更新一下
                        if (Math.abs(Long.parseLong(oldDiff) - newDiff) > 100) {
                            LogSetting.put("LOG_TIME_DIFF", String.valueOf(newDiff));
                        }
                    } else {
                        //尚无记录，记录一下
                        LogSetting.put("LOG_TIME_DIFF", String.valueOf(newDiff));
                    }
                    return logTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no external supplier, when it returns a value of 0 or less, or
        // when it throws. The result is local time plus the stored diff, for example 2,000,000 +
        // 500 = 2,000,500, or plain local time if no diff was ever stored.
        String oldDiff = LogSetting.get("LOG_TIME_DIFF");
        if (!TextUtils.isEmpty(oldDiff)) {
            logTime = curTime + Long.parseLong(oldDiff);
        }
        return logTime;
    }

}
