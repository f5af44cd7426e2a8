/*
 * Converts bytes to and from standard Base64 text. encode turns each group of 3 bytes into 4
 * characters taken from ALPHABET, and decode maps characters back through INDEX, which the static
 * block fills before either method runs.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

/**
 * Standard Base64 (A-Z a-z 0-9 + /, '=' padding, no line breaks), written here so the codec needs
 * no platform class.
 */
public class CinBase64 {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Maps a character code below 128 to its 6-bit value, or to -1 when the character is not in
     * the alphabet.
     */
    private static final int[] INDEX = new int[128];

    static {
        for (int i = 0; i < INDEX.length; i++) {
            INDEX[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            INDEX[ALPHABET[i]] = i;
        }
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Four characters for each started group of three bytes, so 5 bytes give 8 characters.
        StringBuilder builder = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xFF;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
            builder.append(ALPHABET[b0 >> 2]);
            builder.append(ALPHABET[(b0 << 4 | b1 >> 4) & 0x3F]);
            // In a short last group the missing positions become '=': one trailing byte gives two
            // characters and "==", two give three characters and "=".
            builder.append(i + 1 < data.length ? ALPHABET[(b1 << 2 | b2 >> 6) & 0x3F] : '=');
            builder.append(i + 2 < data.length ? ALPHABET[b2 & 0x3F] : '=');
        }
        return builder.toString();
    }

    /**
     * White space is skipped and the '=' padding may be left out. Returns null for null input or a
     * character outside the alphabet.
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        // Every 4 characters yield at most 3 bytes; the extra 3 leave room for a partial last
        // group before the result is trimmed to n.
        byte[] out = new byte[text.length() * 3 / 4 + 3];
        int n = 0;
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The first '=' ends the input, and anything after it is ignored.
            if (c == '=') {
                break;
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (c >= 128 || INDEX[c] < 0) {
                return null;
            }
            // Each character adds 6 bits; after four characters bits holds 24 bits, which are
            // split into 3 bytes.
            bits = bits << 6 | INDEX[c];
            count++;
            if (count == 4) {
                out[n++] = (byte) (bits >> 16);
                out[n++] = (byte) (bits >> 8);
                out[n++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        // One leftover character carries only 6 bits, too few for a byte, so the text is rejected.
        // Two characters hold 12 bits, giving one byte after the low 4 bits are dropped. Three
        // characters hold 18 bits, giving two bytes after the low 2 bits are dropped.
        if (count == 1) {
            return null;
        } else if (count == 2) {
            out[n++] = (byte) (bits >> 4);
        } else if (count == 3) {
            out[n++] = (byte) (bits >> 10);
            out[n++] = (byte) (bits >> 2);
        }
        byte[] ret = new byte[n];
        System.arraycopy(out, 0, ret, 0, n);
        return ret;
    }
}
