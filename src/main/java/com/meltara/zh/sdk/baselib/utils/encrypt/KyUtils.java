/*
 * Static wrappers that pass SM3 digest, SM2 encryption and SM4 ECB and CFB work to one SMCryptKY
 * instance held in a static field. The two decrypt methods turn a null result into an
 * SMCryptException with code -1, so their callers get either bytes or an exception. The other
 * methods return the delegate's result unchanged.
 */
package com.meltara.zh.sdk.baselib.utils.encrypt;

import com.meldenix.channel.SMCryptException;
import com.meldenix.channel.SMCryptKY;
import com.meldenix.channel.logger.LoggerListener;

/**
 * 科友蓝法国密算法工具类，用于兼容原接口统一涵数
 *
 */
public class KyUtils {

    /**
     * Created once when the class loads, then shared by every method and every caller of this
     * class.
     */
    private static SMCryptKY ky = new SMCryptKY();

    public static byte[] CMBSM3Digest(byte[] src) throws SMCryptException {
        return ky.CMBSM3Digest(src);
    }

    public static byte[] CMBSM4DecryptWithCFB(byte[] key, byte[] iv, byte[] enc) throws SMCryptException {
        byte[] res = ky.CMBSM4DecryptWithCFB(key, iv, enc);

        // A null from the delegate is reported as an exception, never passed back to the caller.
        if (res == null) {
            throw new SMCryptException(-1, "科友解密后数据为空");
        }

        return res;
    }

    public static byte[] CMBSM4DecryptWithECB(byte[] key, byte[] enc) throws SMCryptException {
        byte[] res = ky.CMBSM4DecryptWithECB(key, enc);

        if (res == null) {
            // The message also appends the text of whatever LoggerListener.getLogger() returns.
            throw new SMCryptException(-1, "科友ECB解密后数据为空："+LoggerListener.getLogger());
        }

        return res;
    }

    public static byte[] CMBSM2Encrypt(byte[] src, byte[] publicKey) throws SMCryptException {
        return ky.CMBSM2Encrypt(src, publicKey);
    }

    public static byte[] CMBSM4EncryptWithECB(byte[] key, byte[] src) throws SMCryptException {
        return ky.CMBSM4EncryptWithECB(key, src);
    }

}
