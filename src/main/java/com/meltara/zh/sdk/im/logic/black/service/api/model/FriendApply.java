/*
 * Holds one friend application exchanged with another user: its direction, its processing and read
 * status, a message text and two timestamps. It crosses processes as a Parcel. writeToParcel and
 * readFromParcel must keep the same field order, with each enum carried as one byte through
 * value() and typeOfVal.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApply;
import com.meltara.zh.sdk.im.api.friend.model.ReadStatus;

public class FriendApply implements IFriendApply {

    private long targetId;
    private ApplyDirection direction;
    private ApplyStatus applyStatus;
    private ReadStatus readStatus;

    //对方结束向己方发送的信息
    private String summary;
    private long createTime;//好友申请创建时间
    private long updateTime;

    @Override
    public long targetId() {
        return targetId;
    }

    @Override
    public ApplyDirection direction() {
        return direction;
    }

    @Override
    public ApplyStatus applyStatus() {
        return applyStatus;
    }

    @Override
    public boolean isRead() {
        // Only ReadStatus.READ counts as read; a null or any other status returns false.
        return this.readStatus == ReadStatus.READ;
    }

    @Override
    public String summary() {
        return summary;
    }

    @Override
    public long createTime() {
        return createTime;
    }

    @Override
    public long updateTime() {
        return updateTime;
    }

    public void setTargetId(long targetId){
        this.targetId = targetId;
    }

    public void setDirection(ApplyDirection direction){
        this.direction = direction;
    }

    public void setApplyStatus(ApplyStatus status){
        this.applyStatus = status;
    }

    public void setReadStatus(ReadStatus status){
        this.readStatus = status;
    }

    public ReadStatus readStatus(){
        return this.readStatus;
    }

    public void setSummary(String summary){
        this.summary = summary;
    }

    public void setCreateTime(long createTime){
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime){
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.targetId);
        dest.writeByte(this.direction.value());
        dest.writeByte(this.applyStatus.value());
        dest.writeByte(this.readStatus.value());
        dest.writeString(this.summary);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
    }

    /**
     * Reads the seven values in the order writeToParcel wrote them; changing either method without
     * the other shifts every later field.
     */
    public void readFromParcel(Parcel source) {
        targetId = source.readLong();
        direction = ApplyDirection.typeOfVal(source.readByte());
        applyStatus = ApplyStatus.typeOfVal(source.readByte());
        readStatus = ReadStatus.typeOfVal(source.readByte());
        summary = source.readString();
        createTime = source.readLong();
        updateTime = source.readLong();
    }

    public static final Parcelable.Creator<FriendApply> CREATOR = new Parcelable.Creator<FriendApply>() {
        @Override
        public FriendApply createFromParcel(Parcel source) {
            // Uses the implicit no-argument constructor, then fills every field from the parcel.
            FriendApply application = new FriendApply();
            application.readFromParcel(source);
            return application;
        }

        @Override
        public FriendApply[] newArray(int size) {
            return new FriendApply[size];
        }
    };
}
