/*
 * Enum of join-request states with byte codes 1 to 3; typeOfValue decodes stored or received
 * codes.
 */
package com.meltara.zh.sdk.im.api.message.constant;

import java.io.Serializable;

/**
 * 入群申请状态
 */
public enum GroupApplyStatus implements Serializable {
    PASS(1), // 已处理
    UNCHECK(2), // 未处理
    EXPIRDE(3);              //过期

    private final byte value;

    private GroupApplyStatus(int value) {
        this.value = (byte) value;
    }

    public final byte getValue() {
        return value;
    }

    /**
     * Starts from EXPIRDE, so codes 1 and 2 are the only ones that give a different state; 0 or 4
     * come back as EXPIRDE.
     */
    public static GroupApplyStatus typeOfValue(int value) {
        GroupApplyStatus type = EXPIRDE;
        switch (value) {
            case 1:
                type = PASS;
                break;
            case 2:
                type = UNCHECK;
                break;
            case 3:
                type = EXPIRDE;
                break;
        }
        return type;
    }
}
