/*
 * Observable event wrapping one SystemNotice, stored in an Android Parcel as the notice's int
 * value and restored through SystemNotice.typeOfValue. CREATOR creates an empty event and fills it
 * with readFromParcel, so writing and reading must stay in step as a single int.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.system.constant.SystemNotice;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class SystemNoticeEvent implements Parcelable {

    private SystemNotice notice;

    /**
     * Leaves notice null until readFromParcel sets it.
     */
    public SystemNoticeEvent() {

    }

    public SystemNoticeEvent(SystemNotice notice) {
        this.notice = notice;
    }

    /**
     * Tagged as the identity, like the notice getters of the other notice events.
     */
    @Darkness
    @Identity
    public SystemNotice getNotice() {
        return notice;
    }

    public void readFromParcel(Parcel dest) {
        notice = SystemNotice.typeOfValue(dest.readInt());
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // notice must be set first, because value() is called on it.
        dest.writeInt(notice.value());
    }


    public final static Parcelable.Creator<SystemNoticeEvent> CREATOR
            = new Parcelable.Creator<SystemNoticeEvent>() {
        public SystemNoticeEvent createFromParcel(Parcel in) {
            SystemNoticeEvent event = new SystemNoticeEvent();
            event.readFromParcel(in);
            return event;
        }

        public SystemNoticeEvent[] newArray(int size) {
            return new SystemNoticeEvent[size];
        }
    };
}
