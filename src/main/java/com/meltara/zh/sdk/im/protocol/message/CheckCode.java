/*
 * Lists the check error codes that CinException embeds in its message text, each tied to a
 * three-digit string, and maps such a string back to its constant.
 */
package com.meltara.zh.sdk.im.protocol.message;

/**
 * cin消息检验错误码
 */
public enum CheckCode {
    BASE_LACK("001"),
    OUT_RANGE("002"),
    FORMAT_FAILED("003"),
    DECODE_FAILED("004");

    private String value;

    CheckCode(String v) {
        this.value = v;
    }

    public String value() {
        return this.value;
    }

    public static CheckCode typeOfValue(String v) {
        switch (v) {
            case "001":
                return BASE_LACK;
            case "002":
                return OUT_RANGE;
            case "003":
                return FORMAT_FAILED;
            case "004":
                return DECODE_FAILED;
        }
        // Any other string yields null, and a null argument throws NullPointerException from the
        // string switch.
        return null;
    }
}
