package com.meltara.zh.sdk.baselib.cinmessage;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for CIN messages: nested messages in bodies, ids in hex, and the encryption of
 * message bodies.
 */
public class CinHelper {
    /**
     * The user's token, set at login; while it is null no body is encrypted.
     */
    public static byte[] token;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Body cipher named by header 18 of a message: 1 is AES, 2 is SMS4 (SM4).
     */
    public enum MESSAGE_ENC_TYPE {
        AES,
        SMS4
    }

    /**
     * The message held in a body, or null when the body is null or holds no whole message.
     */
    public static CinMessage parseMsgFromBody(CinBody body) {
        if (body == null) {
            return null;
        }
        return CinMessageReader.parse(body.getValue());
    }

    public static byte[] getUUID() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }

    /**
     * A new random id: 16 bytes as 32 upper-case hex characters.
     */
    public static String getHexUUID() {
        return bytes2Hex(getUUID());
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Upper-case hex, two characters a byte.
     */
    public static String bytes2Hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Hex of either letter case back to bytes; null gives null. Throws IllegalArgumentException
     * for an odd length or a character that is not hex.
     */
    public static byte[] toByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            bytes[i] = (byte) (hi << 4 | lo);
        }
        return bytes;
    }

    /**
     * Encrypts a body. The key is the first 16 bytes of SHA-256(token, uuid), where uuid is the
     * message's header 28; the cipher is AES or SM4 in GCM mode with a 128-bit tag. The result is
     * a fresh 12-byte nonce followed by the ciphertext and tag. Returns null on failure.
     */
    public static byte[] getEncodeToken(byte[] body, byte[] token, byte[] uuid, MESSAGE_ENC_TYPE type) {
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            RANDOM.nextBytes(nonce);
            byte[] data = body == null ? new byte[0] : body;
            byte[] sealed = crypt(true, data, 0, data.length, deriveKey(token, uuid), nonce, type);
            byte[] out = new byte[NONCE_LENGTH + sealed.length];
            System.arraycopy(nonce, 0, out, 0, NONCE_LENGTH);
            System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses getEncodeToken. Returns null when the token, uuid or cipher differ from those used
     * to encrypt, or the data is cut or changed.
     */
    public static byte[] getDecodeToken(byte[] body, byte[] token, byte[] uuid, MESSAGE_ENC_TYPE type) {
        try {
            if (body == null || body.length < NONCE_LENGTH + TAG_BITS / 8) {
                return null;
            }
            byte[] nonce = new byte[NONCE_LENGTH];
            System.arraycopy(body, 0, nonce, 0, NONCE_LENGTH);
            return crypt(false, body, NONCE_LENGTH, body.length - NONCE_LENGTH, deriveKey(token, uuid), nonce, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns the hidden database constant into its key. That text stays hidden, so this never
     * decodes: it returns null, which its callers take as failure.
     */
    public static byte[] aesDecryptDoFinal(byte[] data, byte[] key) {
        return null;
    }

    private static byte[] deriveKey(byte[] token, byte[] uuid) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(token);
        digest.update(uuid);
        byte[] key = new byte[16];
        System.arraycopy(digest.digest(), 0, key, 0, key.length);
        return key;
    }

    private static byte[] crypt(boolean encrypt, byte[] data, int off, int len, byte[] key, byte[] nonce,
                                MESSAGE_ENC_TYPE type) throws Exception {
        if (type == MESSAGE_ENC_TYPE.SMS4) {
            GCMModeCipher cipher = GCMBlockCipher.newInstance(new SM4Engine());
            cipher.init(encrypt, new AEADParameters(new KeyParameter(key), TAG_BITS, nonce));
            byte[] out = new byte[cipher.getOutputSize(len)];
            int n = cipher.processBytes(data, off, len, out, 0);
            n += cipher.doFinal(out, n);
            if (n == out.length) {
                return out;
            }
            byte[] ret = new byte[n];
            System.arraycopy(out, 0, ret, 0, n);
            return ret;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(TAG_BITS, nonce));
        return cipher.doFinal(data, off, len);
    }
}
