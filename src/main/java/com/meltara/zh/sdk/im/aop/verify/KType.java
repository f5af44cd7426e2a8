package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 规则作用的位置：消息头、消息体，或按头/方法寻址的子消息
 */
public enum KType {
    // 消息头，key为头类型
    HEADER((byte) 1),
    // 消息体，key为body下标
    BODY((byte) 2),
    // 子消息，key为子消息中包含的头类型
    BODY_HEADER((byte) 3),
    // 子消息，key为子消息的method
    BODY_METHOD((byte) 4);

    // Never -1, which CinAspect uses for "no type seen yet".
    private final byte value;

    KType(byte value) {
        this.value = value;
    }

    public byte value() {
        return value;
    }
}
