/*
 * Enumerates friend-request states with byte codes 0 and 1, and typeOfVal turns a code back into a
 * constant.
 */
package com.meltara.zh.sdk.im.api.friend.model;

/**
 * 好友申请状态，与服务器的申请状态取值相同
 */
public enum ApplyStatus {
    DEFAULT(0),    //待处理

    AGREE(1);      //已同意

    private final byte value;

    ApplyStatus(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    /**
     * Any value other than 1 maps to DEFAULT.
     */
    public static ApplyStatus typeOfVal(int value) {
        // Example: typeOfVal(AGREE.value()) gives AGREE, while 0, 2 or -1 give DEFAULT.
        switch (value) {
            case 1:
                return AGREE;
            default:
                return DEFAULT;
        }
    }
}
