/*
 * Observable event with no state that can still pass through an Android Parcel. Both parcel
 * methods are empty, so a round trip writes nothing and CREATOR simply returns a fresh instance.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;
import android.os.Parcelable;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class ServiceInitEvent implements Parcelable {


    @Darkness
    protected void readFromParcel(Parcel dest) {

    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * readFromParcel reads nothing, so the incoming parcel's position is left unchanged.
     */
    public final static Parcelable.Creator<ServiceInitEvent> CREATOR
            = new Parcelable.Creator<ServiceInitEvent>() {
        public ServiceInitEvent createFromParcel(Parcel in) {
            ServiceInitEvent event = new ServiceInitEvent();
            event.readFromParcel(in);
            return event;
        }

        public ServiceInitEvent[] newArray(int size) {
            return new ServiceInitEvent[size];
        }
    };
}
