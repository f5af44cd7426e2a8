/*
 * A mutable holder of a group id, a time value and a name, all set by its only constructor.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

public class ApplyInfo {
    public long groupId;
    public long time;
    public String name;

    public ApplyInfo(long groupId, long time, String name) {
        this.groupId = groupId;
        this.time = time;
        this.name = name;
    }
}
