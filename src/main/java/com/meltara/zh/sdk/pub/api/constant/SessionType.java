/*
 * Lists chat session kinds, each paired with a string code that getValue returns: single chat is
 * "1", group chat is "2", system public account is "3".
 */
package com.meltara.zh.sdk.pub.api.constant;

public enum SessionType {
    /**
     * 单聊
     */
    SESSION_TYPE_SINGLE("1"),
    /**
     * 群聊
     */
    SESSION_TYPE_GROUP("2"),
    /**
     * 系统公众号
     */
    SESSION_TYPE_PUBLIC_PLATFORM("3");

    private final String value;

    SessionType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
