/*
 * Holds one command message as a plain serializable record: identity, direction, type, endpoints,
 * time, server and local sequence, status, content, read flag and sender. CmdMsgDAO copies it to
 * and from rows of command_message_tb. CmdMsgServiceImpl fills it from a ZHMessage before storing
 * it. Equality and hashing depend on the message ID alone.
 */
package com.meltara.zh.sdk.im.logic.black.service.cmdmsg;

import com.meltara.zh.sdk.frame.utils.ZLog;

import java.io.Serializable;

/**
 * 命令消息类
 *
 */
public class CmdMsg implements Serializable {

    /**
     * Message ID. CmdMsgDAO stores it as the msg_id primary key, and it is the only field that
     * equals and hashCode compare, so two records with the same ID count as the same message
     * whatever else differs.
     */
    protected String mId = null;
    /**
     * 消息方向
     */
    protected int mDirection = 0;
    /**
     * 类型
     */
    protected int mType = 0;

    /**
     * Source and target IDs, saved as msg_from and msg_to; convertMessage in CmdMsgServiceImpl
     * sets only the target, so records it builds keep mFrom at 0.
     */
    protected long mFrom = 0;
    protected long mTo = 0;

    protected long mDateTime = 0;

    /**
     * Server-side sequence and locally assigned sequence, kept apart in the columns msg_sequence
     * and msg_local_sequence.
     */
    protected long mSequence = 0;
    protected long mLocalSequence = 0;

    /**
     * 发送状态
     */
    protected int mMsgStatus = 0;
    /**
     * 内容
     */
    protected String mContent = null;

    /**
     * 消息方向，接收
     */
    public static final int DIRECTION_RECEIVE = 1;
    /**
     * 消息是否被阅读
     */
    protected boolean isRead = false;

    /**
     * Sender ID as set by convertMessage; like isRead, CmdMsgDAO neither writes nor reads it, so a
     * record loaded from the table has 0 here.
     */
    protected long senderUserId = 0;

    /**
     * 消息ID
     *
     * @return
     */
    public String getMessageId() {
        return mId;
    }

    /**
     * 设置消息ID
     *
     * @param mId
     */
    public void setMessageId(String mId) {
        this.mId = mId;
    }

    /**
     * 消息方向
     *
     * @return 返回消息方向
     */
    public int getDirection() {
        return mDirection;
    }

    /**
     * 设置消息方向
     *
     * @param direction
     */
    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    /**
     * 获取消息类型
     *
     * @return
     */
    public int getType() {
        return mType;
    }

    /**
     * 设置消息类型
     *
     * @param mType
     */
    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * 消息来源ID
     *
     * @return
     */
    public long getFrom() {
        return mFrom;
    }

    /**
     * 设置消息来源ID
     *
     * @param mFrom
     */
    public void setFrom(long mFrom) {
        this.mFrom = mFrom;
    }

    /**
     * 消息目标ID
     *
     * @return
     */
    public long getTo() {
        return mTo;
    }

    /**
     * 设置消息目标ID
     *
     * @param mTo
     */
    public void setTo(long mTo) {
        this.mTo = mTo;
    }

    /**
     * 获得时间
     *
     * @return
     */
    public long getDateTime() {
        return mDateTime;
    }

    /**
     * 设置时间
     *
     * @param mDateTime
     */
    public void setDatetime(long mDateTime) {
        this.mDateTime = mDateTime;
    }

    /**
     * 获取消息序号
     *
     * @return 消息序号
     */
    public long getSequence() {
        return mSequence;
    }

    /**
     * 设置消息序号
     *
     * @param seq 消息序号
     */
    public void setSequence(long seq) {
        this.mSequence = seq;
    }

    /**
     * 本地消息序号
     *
     * @return
     */
    public long getLocalSequence() {
        return mLocalSequence;
    }

    /**
     * 设置本地消息序号
     *
     * @param seq
     */
    public void setLocalSequence(long seq) {
        this.mLocalSequence = seq;
        // Logs every assignment, including each one made while CmdMsgDAO rebuilds a row from a
        // cursor.
        ZLog.D("local seq:" + seq);
    }

    /**
     * 获取消息状态
     *
     * @return 消息状态
     */
    public int getMsgStatus() {
        return mMsgStatus;
    }

    /**
     * 设置消息状态
     *
     * @param msgStatus 消息状态
     */
    public void setMsgStatus(int msgStatus) {
        this.mMsgStatus = msgStatus;
    }

    /**
     * 获取消息内容
     *
     * @return 消息内容
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 设置消息内容
     *
     * @param mContent
     */
    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    /**
     * 判断当前消息有没有读取
     *
     * @return true:已经读取，false：未读取
     */
    public boolean isRead() {
        return isRead;
    }

    /**
     * 设置现在消息状态
     *
     * @param isRead true: 已经读取；false:未读取
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * 获取发送者ID
     */
    public long getSenderUserId() {
        return senderUserId;
    }

    /**
     * 设置发送者ID
     *
     * @param senderUserId
     */
    public void setSenderUserId(long senderUserId) {
        this.senderUserId = senderUserId;
    }

    /**
     * 比较两个命令消息是否相同
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CmdMsg) {
            CmdMsg cmdMsg = (CmdMsg) o;
            // Null-safe ID comparison: two records with null IDs are equal, a null and a non-null
            // ID are not, and any argument that is not a CmdMsg gives false.
            return getMessageId() == null ? cmdMsg.getMessageId() == null
                    : getMessageId().equals(cmdMsg.getMessageId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, with 0 for a null ID, so records that
        // are equal always share a hash code.
        return getMessageId() == null ? 0 : getMessageId().hashCode();
    }
}
