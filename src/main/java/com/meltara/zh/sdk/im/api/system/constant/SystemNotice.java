/*
 * System notices with a single constant, initialization complete, coded as byte 0.
 */
package com.meltara.zh.sdk.im.api.system.constant;

public enum SystemNotice {
    IM_INIT_OK(0x00);

    private final byte value;

    SystemNotice(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    public static SystemNotice typeOfValue(int value){
        switch (value){
            case 0:
                return IM_INIT_OK;
            // Every code, known or not, decodes to IM_INIT_OK because it is the only constant.
            default:
                return IM_INIT_OK;
        }
    }
}
