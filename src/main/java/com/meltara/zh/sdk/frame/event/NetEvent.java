/*
 * Parcelable event that carries one network-availability flag and is marked @Observable. The flag
 * is written as a single byte, 1 for true and 0 for false. The CREATOR builds an empty event and
 * then calls readFromParcel, so a subclass that overrides readFromParcel changes how events are
 * read.
 */
package com.meltara.zh.sdk.frame.event;

import android.os.Parcel;
import android.os.Parcelable;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * @description: 网络变化
 */
@Observable
public class NetEvent implements Parcelable {

    private boolean isAvailable;

    public NetEvent() {
    }

    public NetEvent(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    @Override
    @Darkness
    public void writeToParcel(Parcel dest, int flags) {
        // Any value other than 1 reads back as false.
        dest.writeByte((byte) (this.isAvailable ? 1 : 0));
    }

    @Darkness
    protected void readFromParcel(Parcel in) {
        this.isAvailable = in.readByte() == 1;
    }

    @Darkness
    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    @Override
    @Darkness
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the no-argument constructor plus readFromParcel rather than the boolean constructor.
     */
    public static final Parcelable.Creator<NetEvent> CREATOR = new Parcelable.Creator<NetEvent>() {
        @Override
        public NetEvent createFromParcel(Parcel source) {
            NetEvent event = new NetEvent();
            event.readFromParcel(source);
            return event;
        }

        @Override
        public NetEvent[] newArray(int size) {
            return new NetEvent[size];
        }
    };
}
