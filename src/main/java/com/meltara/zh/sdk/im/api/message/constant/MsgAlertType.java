/*
 * Enum of two alert levels, RISK 0 and NORMAL 1, with a byte code per constant.
 */
package com.meltara.zh.sdk.im.api.message.constant;

import java.io.Serializable;

/**
 * 消息提醒类型
 */
public enum MsgAlertType implements Serializable {
    RISK(0),
    NORMAL(1);

    private final byte value;

    private MsgAlertType(int value) {
        this.value = (byte) value;
    }

    public final byte getValue() {
        return value;
    }

    /**
     * Scans values() in order, comparing the int to each widened byte code; no match, e.g. 2,
     * returns NORMAL.
     */
    public static MsgAlertType typeOfValue(int value) {
        MsgAlertType[] types = MsgAlertType.values();
        for (int i = 0; i < types.length; ++i) {
            if (value == types[i].value) {
                return types[i];
            }
        }
        return NORMAL;
    }
}
