package com.meltara.zh.sdk.im.transport.dispatch;

/**
 * These are the keys of EventRouter's handler map, and each constant holds at most one handler.
 */
public enum ReceiverType {

    /**
     * 消息
     */
    MSG,

    /**
     * 消息事件
     */
    MSG_EVENT,

    /**
     * 群组事件
     */
    GRP_EVENT,

    /**
     * 数据
     */
    DATA,

    /**
     * 系统事件
     */
    SYS_EVENT,

    /**
     * 公众号事件
     */
    PUB_EVENT,

    /**
     * 好友事件
     */
    FRI_EVENT,
}
