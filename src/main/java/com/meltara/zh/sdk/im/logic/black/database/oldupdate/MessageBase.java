/*
 * Plain holder for the fields of one chat message read from older message tables. Many fields have
 * neither a getter nor a setter here. Equality compares only the message id, so two objects with
 * the same id are equal whatever their other fields hold.
 */
package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

public class MessageBase {
    /**
     * 方向
     */
    protected int mDirection = 0;

    /**
     * 消息类型
     */
    protected int mType = 0;

    /**
     * 消息ID
     */
    protected String mId = null;

    /**
     * 发送者
     */
    protected long mFrom = 0;

    /**
     * 接受者
     */
    protected long mTo = 0;

    /**
     * 消息日期
     */
    protected long mDateTime = 0;

    /**
     * 消息的服务器序列号
     */
    protected long mSequence = 0;

    /**
     * 消息在本地数据库的序列号
     */
    protected long mLocalSequence = 0;

    /**
     * 消息状态
     */
    protected int mMsgStatus = 0;

    /**
     * 消息的内容
     */
    protected String mContent = null;

    /**
     * MessageDAO sets this from the stored msg_read integer, where any non-zero value means true.
     */
    protected boolean isRead = false;

    /**
     * Has a getter but no setter here, so it stays false unless a subclass or code in the same
     * package assigns it.
     */
    protected boolean isDelete = false;

    /**
     * 缩略图下载状态
     */
    protected int mThumbStatus = 0;

    /**
     * File下载状态
     */
    protected int mFileStatus = 0;

    /**
     * 是否显示时间
     */
    protected boolean isShowTime = false;

    /**
     * 语音是否是已播放
     */
    protected boolean isListen = false;

    /**
     * 失败重发过的消息
     */
    protected boolean isResend = false;

    /**
     * 是否有@我
     */
    protected boolean isAtMe = false;

    /**
     * 消息是否是群聊
     */
    protected boolean isGroupMessage = false;

    protected long senderUserId = 0;

    /**
     * 单聊消息截止sequence
     */
    private long clearSequence = 0;
    private int errType = 0;

    private int dispalyStyle = 0;

    public String getMessageId() {
        return mId;
    }

    public void setMessageId(String mId) {
        this.mId = mId;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int mDirection) {
        this.mDirection = mDirection;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public void setDatetime(long mDateTime) {
        this.mDateTime = mDateTime;
    }

    public int getMsgStatus() {
        return mMsgStatus;
    }

    public void setMsgStatus(int mMsgStatus) {
        this.mMsgStatus = mMsgStatus;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * A null obj, or one that is not a MessageBase, gives false. Otherwise the other object's id
     * must be non-null, because equals is called on it.
     */
    @Override
    public boolean equals(Object obj) {
        return ((obj instanceof MessageBase) && ((MessageBase) obj).getMessageId().equals(getMessageId()));
    }

}
