/*
 * Holds one group application record, with the inviter, the source user, an avatar link, a status
 * and a time, and moves it across an Android Parcel. writeToParcel and readFromParcel share one
 * field order, and CREATOR rebuilds an instance through the no-arg constructor. groupId is outside
 * that order, so a copy made from a parcel has groupId 0 until setGroupId is called.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.group.model.IGroupApply;
import com.meltara.zh.sdk.im.api.message.constant.GroupApplyStatus;

public class ZHGroupApply implements IGroupApply, Parcelable {
    private long inviteId;
    private String inviteName;
    private long sourceId;
    private String sourceOpenId;
    private String sourceName;
    private String potraitURL;
    /**
     * May be null here; the writer substitutes a status so that the parcel always carries an int.
     */
    private GroupApplyStatus status;
    private long time;

    private long groupId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public long getInviteId() {
        return inviteId;
    }

    public void setInviteId(long inviteId) {
        this.inviteId = inviteId;
    }

    @Override
    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    @Override
    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public String getSourceOpenId() {
        return sourceOpenId;
    }

    public void setSourceOpenId(String sourceOpenId) {
        this.sourceOpenId = sourceOpenId;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getPotraitURL() {
        return potraitURL;
    }

    public void setPotraitURL(String potraitURL) {
        this.potraitURL = potraitURL;
    }

    public GroupApplyStatus getStatus() {
        return status;
    }

    public void setStatus(GroupApplyStatus status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Must mirror the order of writeToParcel field for field. The status int is mapped back
     * through GroupApplyStatus.typeOfValue, so the result of reading an unknown int depends on
     * that method.
     */
    protected void readFromParcel(Parcel in) {
        inviteId = in.readLong();
        inviteName = in.readString();
        sourceId = in.readLong();
        sourceOpenId = in.readString();
        sourceName = in.readString();
        potraitURL = in.readString();
        status = GroupApplyStatus.typeOfValue(in.readInt());
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(inviteId);
        dest.writeString(inviteName);
        dest.writeLong(sourceId);
        dest.writeString(sourceOpenId);
        dest.writeString(sourceName);
        dest.writeString(potraitURL);
        // A null status is sent as EXPIRDE's value, so a copy read back gets whatever typeOfValue
        // maps that value to instead of null.
        dest.writeInt((status == null ? GroupApplyStatus.EXPIRDE : status).getValue());
        dest.writeLong(time);
    }

    /**
     * createFromParcel calls readFromParcel on a fresh instance; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<ZHGroupApply> CREATOR = new Creator<ZHGroupApply>() {
        @Override
        public ZHGroupApply createFromParcel(Parcel in) {
            ZHGroupApply groupApply = new ZHGroupApply();
            groupApply.readFromParcel(in);
            return groupApply;
        }

        @Override
        public ZHGroupApply[] newArray(int size) {
            return new ZHGroupApply[size];
        }
    };
}
