/*
 * Parcelable event carrying one server time as a long and marked @Observable. getTime is marked
 * @Identity, and _Angel_ServerTimeUpdateEvent returns this time as the event's id. The parcel
 * format is one long, written and read in the same order.
 */
package com.meltara.zh.sdk.frame.event;

import android.os.Parcel;
import android.os.Parcelable;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 服务端时间更新事件
 */
@Observable
public class ServerTimeUpdateEvent implements Parcelable {

    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    private long time;

    public ServerTimeUpdateEvent() {
    }

    public ServerTimeUpdateEvent(long time) {
        this.time = time;
    }

    @Darkness
    @Identity
    public long getTime() {
        return time;
    }

    @Override
    @Darkness
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
    }

    @Override
    @Darkness
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ServerTimeUpdateEvent> CREATOR = new Parcelable.Creator<ServerTimeUpdateEvent>() {
        @Override
        public ServerTimeUpdateEvent createFromParcel(Parcel source) {
            // Reads the single long that writeToParcel wrote.
            return new ServerTimeUpdateEvent(source.readLong());
        }

        @Override
        public ServerTimeUpdateEvent[] newArray(int size) {
            return new ServerTimeUpdateEvent[size];
        }
    };
}
