package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

/**
 * Session identity is mPeerId alone: equals and hashCode ignore the type, name, counts and draft
 * fields.
 */
public class RCSSession {

    /**
     * 会话的类型
     */
    protected int mSessionType;

    /**
     * 会话ID
     */
    protected long mPeerId;

    /**
     * 会话的名称
     */
    protected String mName;

    /**
     * 未读消息的数量
     */
    protected int mUnreadCount;

    /**
     * 最新的消息的状态
     */
    protected int mMsgStatus;

    /**
     * 有效消息的类型
     */
    protected int mMsgType;

    /**
     * 最新的消息的内容
     */
    protected String mMsgContent;

    protected boolean isTop;
    protected boolean isShow;
    protected long mMsgTime;

    protected boolean isAtMe;

    protected String mDraftContent;
    protected long mDraftTime;
    protected int draftMsgType;

    public int getDraftMsgType() {
        return draftMsgType;
    }

    public void setDraftMsgType(int draftMsgType) {
        this.draftMsgType = draftMsgType;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(int mMsgType) {
        this.mMsgType = mMsgType;
    }

    public int getMsgStatus() {
        return mMsgStatus;
    }

    public void setMsgStatus(int mMsgStatus) {
        this.mMsgStatus = mMsgStatus;
    }

    public void setMsgContent(String mMsgContent) {
        this.mMsgContent = mMsgContent;
    }

    public void setMsgTime(long mMsgTime) {
        this.mMsgTime = mMsgTime;
    }

    public void setDraftContent(String mDraftContent) {
        this.mDraftContent = mDraftContent;
    }

    public long getDraftTime() {
        return mDraftTime;
    }

    public void setDraftTime(long mDraftTime) {
        this.mDraftTime = mDraftTime;
    }

    /**
     * For subclasses. The public no-arg constructor leaves mPeerId at 0, and there is no public
     * setter for it.
     */
    protected RCSSession(long id, int type) {
        mPeerId = id;
        mSessionType = type;
    }

    public RCSSession() {

    }

    public int getSessionType() {
        return mSessionType;
    }

    public void setSessionType(int type) {
        mSessionType = type;
    }

    /**
     * 
     * @return long 会话ID
     */
    public long getPeerId() {
        return mPeerId;
    }

    /**
     * 获取消息对话名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 设置消息对话名称
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * 获取置顶状态。
     */
    public boolean isTop() {
        return isTop;
    }

    /**
     * 设置置顶状态。
     */
    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The cast keeps only the low 32 bits of the id, so ids differing only in the high bits
        // share a hash. For example, 1 and 4294967297 both give 31 * 1 + 1 = 32. equals still
        // compares the full long.
        result = prime * result + (int) (mPeerId);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain RCSSession,
        // even with the same peer id.
        if (RCSSession.class != obj.getClass()) {
            return false;
        }
        RCSSession other = (RCSSession) obj;
        if (mPeerId != other.getPeerId()) {
            return false;
        }
        return true;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setUnreadCount(int unsize) {
        this.mUnreadCount = unsize;
    }

    public boolean isAtMe() {
        return isAtMe;
    }

    public void setAtMe(boolean isAtMe) {
        this.isAtMe = isAtMe;
    }

}
