/*
 * Stand-in for the national-crypto SDK's com.meldenix.channel.SMCryptKY (the vendor library is not
 * public), with the members KyUtils calls. The SM3 digest is computed by Bouncy Castle. The SM4
 * ECB decrypt is used only to turn hidden constants into a database key, so it has no decoder
 * here: it logs and returns null, the failure its callers handle. SM4 CFB decrypt, SM4 encrypt and
 * SM2 encrypt have no callers that run; they throw "not supported".
 */
package com.meldenix.channel;

import com.meldenix.channel.logger.LoggerListener;

import org.bouncycastle.crypto.digests.SM3Digest;

public class SMCryptKY {

    private static final int ERROR_NOT_SUPPORTED = -2;

    public SMCryptKY() {
    }

    /**
     * SM3 hash, 32 bytes.
     */
    public byte[] CMBSM3Digest(byte[] src) throws SMCryptException {
        SM3Digest digest = new SM3Digest();
        digest.update(src, 0, src.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public byte[] CMBSM4DecryptWithECB(byte[] key, byte[] enc) throws SMCryptException {
        LoggerListener.log("SM4 ECB decrypt is not available");
        return null;
    }

    public byte[] CMBSM4DecryptWithCFB(byte[] key, byte[] iv, byte[] enc) throws SMCryptException {
        throw notSupported("SM4 CFB decrypt");
    }

    public byte[] CMBSM4EncryptWithECB(byte[] key, byte[] src) throws SMCryptException {
        throw notSupported("SM4 ECB encrypt");
    }

    public byte[] CMBSM2Encrypt(byte[] src, byte[] publicKey) throws SMCryptException {
        throw notSupported("SM2 encrypt");
    }

    private static SMCryptException notSupported(String what) {
        LoggerListener.log(what + " not supported");
        return new SMCryptException(ERROR_NOT_SUPPORTED, what + " not supported");
    }
}
