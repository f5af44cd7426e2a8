/*
 * Online or offline state of the desktop client, coded as byte 0 or 1.
 */
package com.meltara.zh.sdk.im.api.system.constant;

public enum PcOnlineStatus {
    ONLINE(0x00),
    OFFLINE(0x01);

    private final byte value;

    PcOnlineStatus(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    public static PcOnlineStatus typeOfValue(int value){
        switch (value){
            case 0:
                return ONLINE;
            case 1:
                return OFFLINE;
            // Unknown codes map to OFFLINE, whereas the other byte-coded enums here fall back to
            // their first constant.
            default:
                return OFFLINE;
        }
    }
}
