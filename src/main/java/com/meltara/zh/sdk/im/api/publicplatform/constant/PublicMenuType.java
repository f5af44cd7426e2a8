/*
 * Public-account menu item kinds with byte codes TEXT 0, URL 1 and LIST 2; typeOfValue maps a code
 * back.
 */
package com.meltara.zh.sdk.im.api.publicplatform.constant;

public enum  PublicMenuType {
    TEXT(0), URL(1), LIST(2);

    private final byte value;

    PublicMenuType(int value) {
        this.value = (byte) value;
    }

    public final byte getValue() {
        return value;
    }

    public static PublicMenuType typeOfValue(int type) {
        switch (type) {
            case 0:
                return TEXT;
            case 1:
                return URL;
            case 2:
                return LIST;
        }
        // Any other code, for example 5, falls back to TEXT.
        return TEXT;
    }
}
