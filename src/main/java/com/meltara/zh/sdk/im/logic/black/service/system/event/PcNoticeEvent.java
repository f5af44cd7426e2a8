/*
 * Observable event that wraps one PCNotice and round-trips it through an Android Parcel as a
 * single int. writeToParcel stores notice.value(), and CREATOR builds an empty event and lets
 * readFromParcel map the int back through PCNotice.typeOfValue.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.system.constant.PCNotice;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class PcNoticeEvent implements Parcelable {

    private PCNotice notice;

    /**
     * Leaves notice null until readFromParcel fills it, as CREATOR does.
     */
    public PcNoticeEvent() {

    }

    public PcNoticeEvent(PCNotice notice) {
        this.notice = notice;
    }

    @Darkness
    @Identity
    public PCNotice getNotice() {
        return notice;
    }

    public void readFromParcel(Parcel dest) {
        notice = PCNotice.typeOfValue(dest.readInt());
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Requires a non-null notice, since value() is called on it.
        dest.writeInt(notice.value());
    }


    public final static Parcelable.Creator<PcNoticeEvent> CREATOR
            = new Parcelable.Creator<PcNoticeEvent>() {
        public PcNoticeEvent createFromParcel(Parcel in) {
            PcNoticeEvent event = new PcNoticeEvent();
            event.readFromParcel(in);
            return event;
        }

        public PcNoticeEvent[] newArray(int size) {
            return new PcNoticeEvent[size];
        }
    };
}
