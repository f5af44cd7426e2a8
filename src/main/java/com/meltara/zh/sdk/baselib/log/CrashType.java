package com.meltara.zh.sdk.baselib.log;

/**
 * <p>
 * 崩溃发生的位置
 * </p>
 *
 * BLACK is the IM service side (the :CMCoreService process). The value is written as the level of
 * the crash record.
 */
public enum CrashType {
    BLACK(1);

    private int value;

    CrashType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
