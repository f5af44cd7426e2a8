package com.meltara.zh.sdk.baselib.log.store;

/**
 * One row of a log table: the row id, the time the record was made and the serialized record.
 */
public class LogBean {

    private long id;
    private long time;
    private byte[] content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
