/*
 * Enum marking a message as sent (1) or received (2), decodable by typeOfValue, where only 2
 * yields RECEIVE and any other int, 0 included, yields SEND.
 */
package com.meltara.zh.sdk.im.api.message.constant;

/**
 * 消息发送方向
 */
public enum MsgDirection {
    SEND(1),              //发送消息
    RECEIVE(2);           //接收消息

    private final byte value;

    private MsgDirection(int value) {
        this.value = (byte) value;
    }

    public final byte getValue() {
        return value;
    }

    public static MsgDirection typeOfValue(int value) {
        MsgDirection type = SEND;
        switch (value) {
            case 2:
                type = RECEIVE;
                break;
        }
        return type;
    }
}
