/*
 * Helpers for building log text: joining fields with a pipe and measuring elapsed milliseconds.
 */
package com.meltara.zh.sdk.pub.api.util;

/**
 * 日志内容拼接工具
 */
public class ZLogUtil {
    /** 分隔符*/
    public static final String SEPARATOR = "|";

    /**
     * 用SEPARATOR连接各段，null记为空段，如("3", "", "12")得到"3||12"
     */
    public static String appendSplit(String... parts) {
        StringBuilder sb = new StringBuilder();
        // A null array and an empty array both give "".
        if (parts == null) {
            return sb.toString();
        }
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            if (parts[i] != null) {
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 从beginTime(毫秒)到现在的耗时，单位毫秒
     */
    public static String getDuration(long beginTime) {
        // Uses the wall clock, so the result is negative if beginTime lies after the current time.
        return String.valueOf(System.currentTimeMillis() - beginTime);
    }
}
