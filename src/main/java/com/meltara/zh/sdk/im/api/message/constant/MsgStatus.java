/*
 * Enum of message lifecycle states, NEW through DELETE, with byte codes 0 to 8 that follow
 * declaration order.
 */
package com.meltara.zh.sdk.im.api.message.constant;

import java.io.Serializable;

/**
 * 消息状态
 */
public enum MsgStatus implements Serializable {
    NEW(0),     //新建
    SUCCESS(1), //成功
    SENDING(2), //发送中
    FAILED(3),  //失败
    DRAFT(4),   //草稿
    UNREAD(5),    //未读
    READ(6),      //已读
    REVOKED(7),   //撤回
    DELETE(8);    //已删除

    private final byte value;

    private MsgStatus(int value) {
        this.value = (byte) value;
    }

    public final byte getValue() {
        return value;
    }

    /**
     * Linear search over values(); an unknown code such as 9 or -1 returns NEW, so callers can't
     * tell it from a real 0.
     */
    public static MsgStatus typeOfValue(int value) {
        MsgStatus[] types = MsgStatus.values();
        for (int i = 0; i < types.length; ++i) {
            if (value == types[i].value) {
                return types[i];
            }
        }
        return NEW;
    }

}
