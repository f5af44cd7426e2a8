package com.meltara.zh.sdk.im.api.friend.model;

/**
 * 好友申请的已读状态
 */
public enum ReadStatus {
    UNREAD(0),   //未读

    READ(1);     //已读

    private final byte value;

    ReadStatus(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    /**
     * Any value other than 1 maps to UNREAD.
     */
    public static ReadStatus typeOfVal(int value) {
        switch (value) {
            case 1:
                return READ;
            default:
                return UNREAD;
        }
    }
}
