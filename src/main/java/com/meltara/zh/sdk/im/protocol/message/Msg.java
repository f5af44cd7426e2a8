/*
 * Holds one chat message: header data such as id, sequence, sender, target, direction, status and
 * time, several flags, and the content object. copy builds a new Msg from the header fields and
 * the content.
 */
package com.meltara.zh.sdk.im.protocol.message;

/**
 * 消息实体
 */
public class Msg {
    //1:消息消息体头
    public String id;
    public long sequence;

    public long senderId;
    public long targetId;

    public byte direction = 2;
    public int status;
    public long dateTime;

    public boolean noEncrypt = false;
    public String appNotice = "";
    public String localNotice = "";
    public boolean isHistory = false;

    //2:消息内容
    public IMsgDetail detail;
    public boolean isVerify = false;

    public IMsgDetail getDetail() {
        return detail;
    }

    public Msg copy() {
        Msg msg = new Msg();
        msg.id = id;
        msg.sequence = sequence;
        msg.senderId = senderId;
        msg.targetId = targetId;
        msg.direction = direction;
        msg.status = status;
        msg.dateTime = dateTime;
        // The detail reference is shared, not cloned, so changes to the content object show in
        // both the original and the copy.
        msg.detail = detail;
        msg.appNotice = appNotice;
        msg.localNotice = localNotice;
        msg.isHistory = isHistory;
        return msg;
    }
}
