/*
 * Holds one message alert: its alert type, target id, text, message id and sequence, set and read
 * through accessors.
 */
package com.meltara.zh.sdk.im.protocol.message.offlinemsg;

import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;

public class MsgAlertBean {
    private MsgAlertType msgAlertType;
    private long targetId;
    private String content;
    private String messageId;
    private long  sequence;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The sequence can be set, but this class offers no getter for it.
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }


    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public MsgAlertType getMsgAlertType() {
        return msgAlertType;
    }

    public void setMsgAlertType(MsgAlertType msgAlertType) {
        this.msgAlertType = msgAlertType;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
