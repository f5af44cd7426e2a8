/*
 * An IReadReceiptEvent value made of a target id and a version that are set only at construction.
 * It is marshalled as two longs, targetId then version, and CREATOR rebuilds it through the
 * protected Parcel constructor.
 */
package com.meltara.zh.sdk.im.logic.black.service.session.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;

public class ReadReceiptInfo implements IReadReceiptEvent, Parcelable {

    private long targetId;
    private long version;

    public static final Parcelable.Creator<ReadReceiptInfo> CREATOR = new Parcelable.Creator<ReadReceiptInfo>() {
        @Override
        public ReadReceiptInfo createFromParcel(Parcel source) {
            return new ReadReceiptInfo(source);
        }

        @Override
        public ReadReceiptInfo[] newArray(int size) {
            return new ReadReceiptInfo[size];
        }
    };

    public ReadReceiptInfo(long targetId, long version) {
        this.targetId = targetId;
        this.version = version;
    }

    /**
     * Reads in the same order writeToParcel writes, targetId then version; if either side changed
     * the order, the two values would arrive swapped.
     */
    protected ReadReceiptInfo(Parcel in) {
        this.targetId = in.readLong();
        this.version = in.readLong();
    }

    @Override
    public long getTargetId() {
        return targetId;
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor, which reads targetId
        // first.
        dest.writeLong(targetId);
        dest.writeLong(version);
    }
}
