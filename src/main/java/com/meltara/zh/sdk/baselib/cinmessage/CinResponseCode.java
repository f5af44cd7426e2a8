/*
 * Turns a response code byte into a name followed by its upper-case hex, so 0x80 gives "OK(0x80)"
 * and an unlisted code gives "Response(0x..)".
 */
package com.meltara.zh.sdk.baselib.cinmessage;

/**
 * Printable names of response codes, for CinMessage.toString; an unknown code prints as hex.
 */
public final class CinResponseCode {

    private CinResponseCode() {
    }

    public static String get(byte code) {
        String name;
        // Masking with 0xFF lets the negative byte values match the unsigned case labels; (byte)
        // 0x80 is -128.
        switch (code & 0xFF) {
            case 0x80:
                name = "OK";
                break;
            case 0x81:
                name = "NotAvailable";
                break;
            case 0x82:
                name = "Error";
                break;
            case 0x84:
                name = "NotFound";
                break;
            case 0x85:
                name = "VersionNotSupported";
                break;
            case 0xB2:
                name = "Partial";
                break;
            default:
                name = "Response";
                break;
        }
        return name + "(0x" + Integer.toHexString(code & 0xFF).toUpperCase() + ")";
    }
}
