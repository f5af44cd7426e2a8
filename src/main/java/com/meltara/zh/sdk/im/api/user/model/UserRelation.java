/*
 * Names the friendship states a user can be in, each carrying a byte code from 0 to 4.
 */
package com.meltara.zh.sdk.im.api.user.model;

public enum UserRelation {
    DEFAULT(0),                     // 默认 陌生人
    FRIEND(1),                      // 亲友, 添加好友
    TEMP_FRIEND(2),                 // 临时好友
    DELETE(3),                      // 从好友列表中删除
    DELETED(4);                     // 服务器成功删除好友并返回数据

    private byte value;

    UserRelation(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    /**
     * Scans the constants in order and returns null for any other code, e.g. 7 or 256 both give
     * null.
     */
    public static UserRelation typeOfVal(int val) {
        for (UserRelation ut : UserRelation.values()) {
            if (ut.value == val) {
                return ut;
            }
        }
        return null;
    }

}
