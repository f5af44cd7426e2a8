/*
 * Enum of who a conversation is with, single peer, group, public account or system, each mapped to
 * a byte code 0 to 3.
 */
package com.meltara.zh.sdk.im.api.message.constant;

/**
 * 消息所有者
 */
public enum MsgActorType {
    SINGLE(0),///单聊 （与好友）
    GROUP(1),//群聊 （与群组）
    /**
     * 预留暂时没有添加
     */
    PUBLIC_PLATFORM(2),//公众号交互
    SYSTEM(3);//系统消息

    private final byte value;

    private MsgActorType(int value) {
        this.value = (byte) value;
    }

    public final byte getValue() {
        return value;
    }

    /**
     * Each of 0 to 3 returns its constant; values outside that range, e.g. 4 or -1, default to
     * SINGLE rather than null.
     */
    public static MsgActorType typeOfValue(int value) {
        MsgActorType type = SINGLE;
        switch (value) {
            case 0:
                type = SINGLE;
                break;
            case 1:
                type = GROUP;
                break;
            case 2:
                type = PUBLIC_PLATFORM;
                break;
            case 3:
                type = SYSTEM;
                break;

        }
        return type;
    }
}
