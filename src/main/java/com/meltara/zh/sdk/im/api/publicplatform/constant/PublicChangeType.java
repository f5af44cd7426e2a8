/*
 * Follow-change kinds with byte codes FOLLOW 0 and UN_FOLLOW 1; typeOfValue decodes an int code.
 */
package com.meltara.zh.sdk.im.api.publicplatform.constant;

public enum PublicChangeType {
    FOLLOW(0), UN_FOLLOW(1);

    private final byte value;

    PublicChangeType(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    public static PublicChangeType typeOfValue(int type) {
        switch (type) {
            case 0:
                return FOLLOW;
            case 1:
                return UN_FOLLOW;
        }
        // Codes other than 0 and 1, such as 5, decode as FOLLOW.
        return FOLLOW;
    }
}
