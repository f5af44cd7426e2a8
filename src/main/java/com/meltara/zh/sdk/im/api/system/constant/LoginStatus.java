/*
 * Connection and login states, each tied to a byte code from 0 to 6, plus a decoder from int
 * codes.
 */
package com.meltara.zh.sdk.im.api.system.constant;

public enum LoginStatus {
    UN_CONNECT(0x00),
    IN_AUTH(0x01),
    CONNECTING(0x02),
    CONNECT_FAILED(0x03),
    CONNECT_SUCCESS(0x04),
    OFFLINE_FORCE(0x05),//被踢下线
    OFFLINE_SELF(0x06);//用户主动下线

    private final byte value;

    LoginStatus(int value) {
        // The narrowing cast loses nothing because every code from 0 to 6 fits in a byte.
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    public static LoginStatus typeOfValue(int value) {
        switch (value) {
            case 0x00:
                return UN_CONNECT;
            case 0x01:
                return IN_AUTH;
            case 0x02:
                return CONNECTING;
            case 0x03:
                return CONNECT_FAILED;
            case 0x04:
                return CONNECT_SUCCESS;
            case 0x05:
                return OFFLINE_FORCE;
            case 0x06:
                return OFFLINE_SELF;
            // Codes outside 0 to 6, for example -1 or 7, decode to UN_CONNECT instead of throwing.
            default:
                return UN_CONNECT;
        }
    }
}
