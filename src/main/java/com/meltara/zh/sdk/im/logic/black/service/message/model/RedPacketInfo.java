package com.meltara.zh.sdk.im.logic.black.service.message.model;

/**
 * A plain holder for one offline notice that someone took a red packet in a group, with public
 * fields and no checks. msgId is the local message id of the red packet, receiverId the user who
 * took it, and url the link the notice text points at.
 */
public class RedPacketInfo {
    public long targetId;
    public String msgId;
    public long version;
    public long receiverId;
    public String url;
    public int status;

    public RedPacketInfo(long targetId, String msgId, long version, long receiverId, String url, int status) {
        this.targetId = targetId;
        this.msgId = msgId;
        this.version = version;
        this.receiverId = receiverId;
        this.url = url;
        this.status = status;
    }
}
