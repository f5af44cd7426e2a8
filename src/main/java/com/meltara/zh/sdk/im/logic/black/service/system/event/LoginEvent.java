/*
 * Login status event that observers receive and that can be written to an Android Parcel. It holds
 * a status, optional tips text and a change-device flag. writeToParcel and readFromParcel must
 * keep the same field order, and CREATOR rebuilds an instance by creating an empty event and
 * filling it from the parcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.model.ILoginEvent;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class LoginEvent implements ILoginEvent, Parcelable {

    private LoginStatus status;
    private String tips;
    /**
     * Set only through setChangeDevice; every constructor leaves it false.
     */
    private boolean isChangeDevice;

    public LoginEvent() {

    }

    public LoginEvent(LoginStatus status) {
        this.status = status;
    }

    public LoginEvent(LoginStatus status, String tips) {
        this.status = status;
        this.tips = tips;
    }

    /**
     * _Angel_LoginEvent.getId uses this status as the event's id.
     */
    @Override
    @Darkness
    @Identity
    public LoginStatus getLoginStatus() {
        return status;
    }

    @Override
    @Darkness
    public String getTips() {
        return tips;
    }

    @Darkness
    @Override
    public int describeContents() {

        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order int status, string tips, byte flag. Status must be
        // non-null here because value() is called on it.
        dest.writeInt(status.value());
        dest.writeString(tips);
        dest.writeByte((byte)(isChangeDevice?1:0));
    }

    @Darkness
    protected void readFromParcel(Parcel dest) {
        status = LoginStatus.typeOfValue(dest.readInt());
        tips = dest.readString();
        // Only a byte of 1 reads back as true.
        isChangeDevice=dest.readByte()==1;
    }

    @Darkness
    public boolean isChangeDevice() {
        return isChangeDevice;
    }

    public void setChangeDevice(boolean changeDevice) {
        isChangeDevice = changeDevice;
    }

    public final static Parcelable.Creator<LoginEvent> CREATOR
            = new Parcelable.Creator<LoginEvent>() {
        public LoginEvent createFromParcel(Parcel in) {
            LoginEvent event = new LoginEvent();
            event.readFromParcel(in);
            return event;
        }

        public LoginEvent[] newArray(int size) {
            return new LoginEvent[size];
        }
    };
}
