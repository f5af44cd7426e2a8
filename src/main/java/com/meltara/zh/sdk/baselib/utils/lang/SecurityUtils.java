package com.meltara.zh.sdk.baselib.utils.lang;

import com.meltara.zh.sdk.baselib.utils.encrypt.MD5;

import java.nio.charset.Charset;

/**
 * 签名相关工具
 */
public class SecurityUtils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex characters.
     */
    public static String MD5String(String src) {
        return MD5.encode(src.getBytes(Charset.forName("UTF-8")));
    }
}
