/*
 * Describes a mutable audio or video call record message, with a getter and a setter for every
 * field, covering the peer, call kind, read state, display text and side, meeting and group ids, a
 * local sequence and server timing.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 音视频通话记录消息
 */
public interface ICallHistoryPayload extends IMsgPayload {

    long getPeerId();

    void setPeerId(long peerId);

    boolean isVideoCall();

    void setIsVideoCall(boolean bIsVideoCall);

    boolean isUnread();

    void setUnread(boolean unread);

    String getContent();

    void setContent(String toastText);

    String getMeetingId();

    void setMeetingId(String strMeetingId);

    /**
     * @return 是否显示在左侧
     */
    boolean isbShowOnLeftSide();

    void setbShowOnLeftSide(boolean bShowOnLeftSide);

    String getStrCallHistoryMessageId();

    void setStrCallHistoryMessageId(String strCallHistoryMessageId);

    /**
     * The group id is a String here, unlike the long group ids that GroupManager takes.
     */
    String getGroupId();

    void setGroupId(String mStrGroupId);

    long getLocalSequcence();

    void setLocalSequcence(long localSequcence);

    /**
     * @return 服务器下发命令的时间
     */
    long getServerSendCmdTime();

    void setServerSendCmdTime(long serverSendCmdTime);
}
