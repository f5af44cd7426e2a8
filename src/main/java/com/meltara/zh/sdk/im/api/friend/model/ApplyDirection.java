/*
 * Enumerates whether a friend request was sent or received, each with a byte code, and typeOfVal
 * turns a code back into a constant.
 */
package com.meltara.zh.sdk.im.api.friend.model;

/**
 * 好友申请方向
 */
public enum ApplyDirection {
    SEND(0),       //己方发出的申请

    RECEIVE(1);    //收到的申请

    private final byte value;

    ApplyDirection(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    /**
     * Any value other than 1 maps to SEND.
     */
    public static ApplyDirection typeOfVal(int value) {
        // Example: typeOfVal(RECEIVE.value()) gives RECEIVE, while 0, 2 or -1 give SEND.
        switch (value) {
            case 1:
                return RECEIVE;
            default:
                return SEND;
        }
    }
}
