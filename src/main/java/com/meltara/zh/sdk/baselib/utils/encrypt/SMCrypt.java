/*
 * Entry point for the SM algorithms. SM3 digests go through KyUtils, with an MD5-based fallback.
 * CFB decryption uses a fixed key and IV, and only for kyType "1".
 */
package com.meltara.zh.sdk.baselib.utils.encrypt;

import com.meldenix.channel.SMCryptException;

/**
 * 国密算法外部统一接口，当前为使用科友蓝法的封装，如后期更换运算框架，请更新本工具类并保持原接口的方法
 */
public class SMCrypt {

    public static final String KY_TYPE = "1";
    public static final String CFB_KEY = "YOUR_SM4_KEY_16B";

    private static String getIv() {
        return "cmb@zhAohUconf2019";
    }

    public static byte[] CMBSM3Digest(byte[] src, long level) {
        try {
            // 安全级别参数暂未使用
            return KyUtils.CMBSM3Digest(src);
        } catch (SMCryptException e) {
            e.printStackTrace();

            // If SM3 fails, the result is the bytes of the MD5.encode string in the platform
            // default charset.
            return MD5.encode(src).getBytes();
        }
    }

    public static byte[] CMBSM4DecryptWithCFB(String kyType, byte[] enc) throws SMCryptException {
        // Any other kyType, including null, returns an empty array instead of throwing.
        if (KY_TYPE.equals(kyType)) {
            // The key and IV are the string constants encoded with the platform default charset.
            return KyUtils.CMBSM4DecryptWithCFB(CFB_KEY.getBytes(), getIv().getBytes(), enc);
        }

        // 其他类型暂不支持，返回空数组
        return new byte[0];
    }

}
