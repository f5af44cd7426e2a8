/*
 * Enum of group member join and leave events, each holding a byte code that value() returns and
 * typeOfValue reverses.
 */
package com.meltara.zh.sdk.im.api.group.constant;

/**
 * 成员变更通知类型
 */

public enum MemberChangeType {
    JOIN(0),                   //加人

    LEAVE(1);                  //离开


    private final byte value;

    private MemberChangeType(int value) {
        this.value = (byte) value;
    }

    public final byte value() {
        return value;
    }

    /**
     * Only 1 gives LEAVE; any other value, such as 0 or 2, yields JOIN, so unknown codes read as a
     * join.
     */
    public static MemberChangeType typeOfValue(int value) {
        MemberChangeType type = JOIN;
        switch (value) {
            case 1:
                type = LEAVE;
                break;
        }
        return type;
    }

}
