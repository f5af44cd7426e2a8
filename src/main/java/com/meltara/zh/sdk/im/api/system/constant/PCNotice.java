/*
 * Desktop client notices, namely online, offline and two online-notify variants, with byte codes 0
 * to 3 and an int decoder.
 */
package com.meltara.zh.sdk.im.api.system.constant;

public enum PCNotice {
    PC_ONLINE(0x00),
    PC_OFFLINE(0x01),
    PC_ONLINE_NOTIFY_MUTE(0x02),
    PC_ONLINE_NOTIFY(0x03);

    private final byte value;

    PCNotice(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    public static PCNotice typeOfValue(int value){
        switch (value){
            case 0:
                return PC_ONLINE;
            case 1:
                return PC_OFFLINE;
            case 2:
                return PC_ONLINE_NOTIFY_MUTE;
            case 3:
                return PC_ONLINE_NOTIFY;
            // Any other code, for example 9, decodes to PC_ONLINE.
            default:
                return PC_ONLINE;
        }
    }
}
