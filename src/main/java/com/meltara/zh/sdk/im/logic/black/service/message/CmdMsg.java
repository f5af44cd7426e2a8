/*
 * Carries one command message across Android process boundaries: its content, message id, target
 * id, server send time and local sequence. Readers see it through the ICmdMsg getters, while the
 * public setters exist only on this class. CREATOR rebuilds an instance from a Parcel by reading
 * the fields back in the same order writeToParcel wrote them.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.ICmdMsg;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class CmdMsg implements ICmdMsg {
    /**
     * Creates an empty instance and then fills it from the parcel, so the no-argument constructor
     * has to stay available.
     */
    public static final Parcelable.Creator<CmdMsg> CREATOR = new Parcelable.Creator<CmdMsg>() {
        @Override
        public CmdMsg createFromParcel(Parcel parcel) {
            CmdMsg impl = new CmdMsg();
            impl.readFromParcel(parcel);
            return impl;
        }

        @Override
        public CmdMsg[] newArray(int size) {
            return new CmdMsg[size];
        }
    };
    private long mLocalSequence;
    private long mServerSendTime;
    private String strContent;
    private String strMessageId;
    private long targetId;

    @Override
    @Darkness
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Darkness
    public void readFromParcel(Parcel source) {
        // Reads two strings and then three longs. This order must match writeToParcel exactly,
        // because a Parcel stores no field names and a swap would silently load, for example, the
        // send time into targetId.
        this.strContent = source.readString();
        this.strMessageId = source.readString();
        this.targetId = source.readLong();
        this.mServerSendTime = source.readLong();
        this.mLocalSequence = source.readLong();
    }

    @Override
    @Darkness
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is content, message id, target id, send time, local sequence; any new field
        // must be added at the same position in readFromParcel.
        dest.writeString(this.strContent);
        dest.writeString(this.strMessageId);
        dest.writeLong(this.targetId);
        dest.writeLong(this.mServerSendTime);
        dest.writeLong(this.mLocalSequence);
    }

    @Override // com.meltara.zh.sdk.im.api.message.ICmdMsg
    public String getStrContent() {
        return this.strContent;
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
    }

    @Override
    @Darkness
    @Identity
    public long getTargetId() {
        return this.targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    @Override // com.meltara.zh.sdk.im.api.message.ICmdMsg
    public String getStrMessageId() {
        return this.strMessageId;
    }

    public void setStrMessageId(String strMessageId) {
        this.strMessageId = strMessageId;
    }

    @Override // com.meltara.zh.sdk.im.api.message.ICmdMsg
    public long getmLocalSequence() {
        return this.mLocalSequence;
    }

    public void setmLocalSequence(long mLocalSequence) {
        this.mLocalSequence = mLocalSequence;
    }

    @Override // com.meltara.zh.sdk.im.api.message.ICmdMsg
    public long getmServerSendTime() {
        return this.mServerSendTime;
    }

    public void setmServerSendTime(long mServerSendTime) {
        this.mServerSendTime = mServerSendTime;
    }
}
