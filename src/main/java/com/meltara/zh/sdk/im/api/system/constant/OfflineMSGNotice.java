/*
 * Start and end markers for fetching offline messages, with byte codes and an int decoder.
 */
package com.meltara.zh.sdk.im.api.system.constant;

public enum OfflineMSGNotice {
    START_FETCH_MSG(0x00),
    FETCH_MSG_OVER(0x01);

    public byte value() {
        return value;
    }

    private final byte value;

    OfflineMSGNotice(int value) {
        this.value = (byte) value;
    }

    public static OfflineMSGNotice typeOfValue(int value){
        switch (value){
            case 0:
                return START_FETCH_MSG;
            case 1:
                return FETCH_MSG_OVER;
            // Unknown codes map to START_FETCH_MSG, so a code of 5 reads as the start of a fetch.
            default:
                return START_FETCH_MSG;
        }
    }
}
