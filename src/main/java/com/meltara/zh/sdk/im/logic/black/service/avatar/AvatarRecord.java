/*
 * Holds one stored avatar row per actor, keyed by actorId, which the avatar service loads and
 * writes through its DAO.
 */
package com.meltara.zh.sdk.im.logic.black.service.avatar;

public class AvatarRecord {

    private Long actorId;
    /**
     * Latest avatar id and download URL known for the actor; they can be ahead of the file on
     * disk.
     */
    private String nowId;
    private String nowURL;
    /**
     * Avatar id whose image file is saved locally; when it differs from nowId, the local copy is
     * stale.
     */
    private String localId;

    public AvatarRecord(Long actorId, String nowId, String nowURL, String localId) {
        this.actorId = actorId;
        this.nowId = nowId;
        this.nowURL = nowURL;
        this.localId = localId;
    }

    public AvatarRecord() {
    }

    public Long getActorId() {
        return actorId;
    }

    public void setActorId(Long actorId) {
        this.actorId = actorId;
    }

    public String getNowId() {
        return nowId;
    }

    public void setNowId(String nowId) {
        this.nowId = nowId;
    }

    public String getNowURL() {
        return nowURL;
    }

    public void setNowURL(String nowURL) {
        this.nowURL = nowURL;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
