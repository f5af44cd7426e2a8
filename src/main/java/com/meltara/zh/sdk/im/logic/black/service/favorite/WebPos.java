package com.meltara.zh.sdk.im.logic.black.service.favorite;

/**
 * One stored reading position per web page, keyed by its url. currentTime is when the position
 * was saved, so older rows can be deleted by time.
 */
public class WebPos {

    private String url;
    private int pos;
    private long currentTime;

    public WebPos(String url, int pos, long currentTime) {
        this.url = url;
        this.pos = pos;
        this.currentTime = currentTime;
    }

    public WebPos() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
