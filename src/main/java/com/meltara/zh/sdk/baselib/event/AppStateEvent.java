/*
 * Parcelable event holding a single foreground flag, annotated for the godseye observation
 * framework with that flag as its identity. The flag crosses a parcel as one byte, written as 1 or
 * 0 and read back as true only for 1.
 */
package com.meltara.zh.sdk.baselib.event;

import android.os.Parcel;
import android.os.Parcelable;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class AppStateEvent implements Parcelable {

    private boolean isFront;

    /**
     * Leaves isFront false and lets subclasses, such as the shadow wrapper, be built without a
     * value.
     */
    protected AppStateEvent() { }

    public AppStateEvent(boolean isFront) {
        this.isFront = isFront;
    }

    @Identity
    @Darkness
    public boolean isFront() {
        return isFront;
    }

    protected AppStateEvent(Parcel in) {
        // Must mirror writeToParcel; any byte other than 1 reads as false.
        isFront = in.readByte() == 1;
    }

    public static final Creator<AppStateEvent> CREATOR = new Creator<AppStateEvent>() {

        @Override
        public AppStateEvent createFromParcel(Parcel in) {
            return new AppStateEvent(in);
        }

        @Override
        public AppStateEvent[] newArray(int size) {
            return new AppStateEvent[size];
        }
    };

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFront ? 1 : 0));
    }
}
