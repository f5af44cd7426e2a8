package com.meltara.zh.sdk.baselib.utils.android;

/**
 * Base64 编码工具
 *
 * Standard alphabet with padding and no line breaks, so an encoded value fits on one line of a
 * log file and in a file name part.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
