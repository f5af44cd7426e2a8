package com.meltara.zh.sdk.baselib.utils.lang;

/**
 * 字符串工具
 */
public class LocalStringUtils {

    /**
     * null gives "", any other string is returned unchanged.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
