package com.meltara.zh.sdk.baselib.log;

/**
 * <p>
 * 记录的业务事件类型
 * </p>
 *
 * The value is the event part of a business record and of the ErrorCode built on it, e.g. BASIC
 * with subtype "01" gives "Basic_01".
 */
public enum BusinessEvent {
    BASIC("Basic"),
    LOGIN("Login"),
    USER("User"),
    MSG("Msg"),
    MESSAGE("Message"),
    NOTIFY_MSG("NotifyMsg"),
    CREATE_NOTIFY("CreateNotify"),
    ATTACHMENT("Attachment"),
    VOICE("Voice"),
    FAVORITE("Favorite"),
    PUBLIC("Public"),
    GROUP("Group"),
    GROUP_MANAGE("GroupManage"),
    SESSION("Session"),
    MEETING_P2P_VIDEO_CHAT("MeetingP2pVideoChat");

    private String value;

    BusinessEvent(String value) {
        this.value = value;
    }

    /**
     * Values are unique per constant.
     */
    public String getValue() {
        return value;
    }
}
