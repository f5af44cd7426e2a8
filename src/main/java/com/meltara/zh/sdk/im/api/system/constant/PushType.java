/*
 * Push channels identified by the int codes 1 to 6, plus a decoder from codes back to the enum.
 */
package com.meltara.zh.sdk.im.api.system.constant;

public enum PushType {
    ZHAOHU(0x01),
    HUAWEI(0x02),
    XIAOMI(0x03),
    MEIZU(0x04),
    OPPO(0x05),
    VIVO(0x06);

    private int value;

    PushType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static PushType typeOfValue(int value){
        switch (value){
            case 0x01:
                return ZHAOHU;
            case 0x02:
                return HUAWEI;
            case 0x03:
                return XIAOMI;
            case 0x04:
                return MEIZU;
            case 0x05:
                return OPPO;
            case 0x06:
                return VIVO;
            // Unlike the other decoders, an unknown code such as 0 returns null, so the result
            // needs a null check before value() is called on it.
            default:
                return null;
        }
    }
}
