/*
 * Holder for a group's type and message type as filled by GroupDAO. msgType defaults to -99 and
 * groupType to 0 until their setters run.
 */
package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

public class RCSGroup {

    /**
     * 群消息类型
     */
    private int msgType = -99;

    /**
     * 群类型
     */
    private int groupType;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

}
