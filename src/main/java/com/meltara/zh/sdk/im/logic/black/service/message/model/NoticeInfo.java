package com.meltara.zh.sdk.im.logic.black.service.message.model;

/**
 * A plain holder for one offline group announcement change, with public fields and no checks.
 * content is the new announcement text and may be empty.
 */
public class NoticeInfo {
    public long groupId;
    public long time;
    public String content;

    public NoticeInfo(long groupId, long time, String content) {
        this.groupId = groupId;
        this.time = time;
        this.content = content;
    }
}
