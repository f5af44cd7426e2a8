/*
 * Holds the outcome of a message revoke: the target id, message id, success flag and description.
 * It flattens them into a Parcel as a Parcelable. Setters fill the fields, the interface getters
 * read them, and getTargetId is the member marked @Identity. CREATOR builds a blank event and
 * calls readFromParcel, which must read fields in exactly the order writeToParcel writes them.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.model.IMsgRevokeEvent;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 消息撤回广播实现
 */
@Observable
public class MessageRevokeEvent implements IMsgRevokeEvent {
    // 会话Id
    private long targetId;

    // 消息Id
    private String msgId;

    // 是否成功
    private boolean result;

    // 描述
    private String description;

    @Override
    @Identity
    @Darkness
    public long getTargetId() {
        return targetId;
    }

    @Override
    @Darkness
    public boolean result() {
        return result;
    }

    @Override
    @Darkness
    public String getDescription() {
        return description;
    }

    @Override
    @Darkness
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Darkness
    public void readFromParcel(Parcel in) {
        targetId = in.readLong();
        // The boolean travels as an int, 1 for true and 0 for false; any other value reads back as
        // false.
        result = in.readInt() == 1;
        msgId = in.readString();
        description = in.readString();
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is long, int, string, string. Changing it here without the same change in
        // readFromParcel misreads every field after the change.
        dest.writeLong(targetId);
        dest.writeInt(result ? 1 : 0);
        dest.writeString(msgId);
        dest.writeString(description);
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageRevokeEvent> CREATOR = new Parcelable.Creator<MessageRevokeEvent>() {
        @Override
        public MessageRevokeEvent createFromParcel(Parcel in) {
            MessageRevokeEvent event = new MessageRevokeEvent();
            event.readFromParcel(in);
            return event;
        }

        @Override
        public MessageRevokeEvent[] newArray(int size) {
            return new MessageRevokeEvent[size];
        }
    };
}
