package com.meltara.zh.sdk.baselib.utils.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具，结果为32位小写十六进制字符串
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encode(byte[] src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src);
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                chars[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                chars[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Digest of the text followed by the user id, so the same text gives a different name for
     * each user.
     */
    public static String getMD5Str(String str, long userId) {
        return encode((str + userId).getBytes(Charset.forName("UTF-8")));
    }
}
