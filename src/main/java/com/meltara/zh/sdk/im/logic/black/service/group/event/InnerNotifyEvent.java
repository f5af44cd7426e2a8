/*
 * Describes one in-group notification: the group id, a time, content text and a notification type.
 * It is observable and identified by groupId together with notifyType, since both getters are
 * @Identity. setGroupId and setNotifyType are the calls the generated shadow in
 * _Angel_InnerNotifyEvent reports as actions. It is parcelled field by field, and CREATOR rebuilds
 * it from an empty instance via readFromParcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.model.IGroupNotifyEvent;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class InnerNotifyEvent implements IGroupNotifyEvent {

    private long groupId;
    private long notifyTime;
    private String msgContent;
    private NotifyTypeDef notifyType;

    public InnerNotifyEvent() {

    }

    /**
     * Leaves notifyTime at 0.
     */
    public InnerNotifyEvent(long groupId, String msgContent, NotifyTypeDef notifyType) {
        this.groupId = groupId;
        this.msgContent = msgContent;
        this.notifyType = notifyType;
    }

    public InnerNotifyEvent(long groupId, long notifyTime, String msgContent, NotifyTypeDef notifyType) {
        this.groupId = groupId;
        this.msgContent = msgContent;
        this.notifyTime = notifyTime;
        this.notifyType = notifyType;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeLong(notifyTime);
        dest.writeString(msgContent);
        // A null type is written as -1 so that the int slot is always present; otherwise getValue
        // is narrowed to int with a cast. The read side hands -1 to typeOfValue like any other
        // code.
        dest.writeInt(notifyType == null ? -1 : (int) notifyType.getValue());
    }

    @Darkness
    public void readFromParcel(Parcel in) {
        // Fields are read in the order written: groupId, notifyTime, msgContent, then the type
        // code.
        this.groupId = in.readLong();
        this.notifyTime = in.readLong();
        this.msgContent = in.readString();
        this.notifyType = NotifyTypeDef.typeOfValue(in.readInt());
    }

    @Darkness
    @Identity
    @Override
    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Darkness
    public String getMsgContent() {
        return msgContent;
    }

    @Darkness
    public long getNotifyTime() {
        return notifyTime;
    }

    @Darkness
    @Identity
    public NotifyTypeDef getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(NotifyTypeDef notifyType) {
        this.notifyType = notifyType;
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InnerNotifyEvent> CREATOR = new Parcelable.Creator<InnerNotifyEvent>() {
        @Override
        public InnerNotifyEvent createFromParcel(Parcel in) {
            InnerNotifyEvent dataModel = new InnerNotifyEvent();
            dataModel.readFromParcel(in);
            return dataModel;
        }

        @Override
        public InnerNotifyEvent[] newArray(int size) {
            return new InnerNotifyEvent[size];
        }
    };
}
