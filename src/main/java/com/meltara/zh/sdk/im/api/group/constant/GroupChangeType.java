/*
 * Two-value enum for group creation and deletion, stored as a byte; typeOfValue maps codes back to
 * constants.
 */
package com.meltara.zh.sdk.im.api.group.constant;

/**
 * 群组变更类型
 */

public enum GroupChangeType {
    CREATE(0),                   //创建

    DELETE(1);                    //删除


    private final byte value;

    private GroupChangeType(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    /**
     * Only 1 yields DELETE; every other int, e.g. 0, 7 or -1, falls back to CREATE.
     */
    public static GroupChangeType typeOfValue(int value) {
        GroupChangeType type = CREATE;
        switch (value) {
            case 1:
                type = DELETE;
                break;
        }
        return type;
    }

}
