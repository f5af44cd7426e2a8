package com.meltara.zh.sdk.baselib.log;

/**
 * <p>
 * 错误日志等级
 * </p>
 *
 * The value is written as the level of the error record; ERROR is used when none is given.
 */
public enum ErrLevel {
    ERROR(1),
    WARN(2);

    private int value;

    ErrLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
