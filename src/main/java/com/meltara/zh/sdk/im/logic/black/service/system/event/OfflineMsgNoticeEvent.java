/*
 * Observable event that wraps one OfflineMSGNotice and writes it to an Android Parcel as the
 * notice's int value. CREATOR restores an instance by calling the empty constructor and then
 * readFromParcel, which maps the int back through OfflineMSGNotice.typeOfValue.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.system.constant.OfflineMSGNotice;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class OfflineMsgNoticeEvent implements Parcelable {

    private OfflineMSGNotice notice;

    public OfflineMsgNoticeEvent() {

    }

    public OfflineMsgNoticeEvent(OfflineMSGNotice notice) {
        this.notice = notice;
    }

    /**
     * _Angel_OfflineMsgNoticeEvent.getId returns this notice as the event's id.
     */
    @Darkness
    @Identity
    public OfflineMSGNotice getNotice() {
        return notice;
    }

    /**
     * Public, and overridden as the tracked action in the shadow class.
     */
    public void readFromParcel(Parcel dest) {
        notice = OfflineMSGNotice.typeOfValue(dest.readInt());
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // notice must be set before writing, since value() is called on it.
        dest.writeInt(notice.value());
    }

    public final static Parcelable.Creator<OfflineMsgNoticeEvent> CREATOR
            = new Parcelable.Creator<OfflineMsgNoticeEvent>() {
        public OfflineMsgNoticeEvent createFromParcel(Parcel in) {
            OfflineMsgNoticeEvent event = new OfflineMsgNoticeEvent();
            event.readFromParcel(in);
            return event;
        }

        public OfflineMsgNoticeEvent[] newArray(int size) {
            return new OfflineMsgNoticeEvent[size];
        }
    };
}
