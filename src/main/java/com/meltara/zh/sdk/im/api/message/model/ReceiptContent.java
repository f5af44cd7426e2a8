package com.meltara.zh.sdk.im.api.message.model;

/**
 * 回执消息（自定义消息子类型 6）的 JSON 内容
 */
public class ReceiptContent {
    /**
     * 被回执的消息 id
     */
    private String msgid;
    /**
     * "true" 表示已回执
     */
    private String isfeedback;
    /**
     * "true" 表示这是多端同步的回执
     */
    private String issync;

    public String getMsgid() {
        return msgid;
    }

    public void setIsfeedback(String isfeedback) {
        this.isfeedback = isfeedback;
    }

    public boolean isSync() {
        return "true".equals(issync);
    }
}
