/*
 * Carries one actor's avatar state from the avatar service to callers and across process
 * boundaries via Parcelable. The service fills the package-private fields directly; callers read
 * them through the AvatarInfo accessors.
 */
package com.meltara.zh.sdk.im.logic.black.service.avatar;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.avatar.AvatarInfo;

public class ZHAvatarInfo implements AvatarInfo,Parcelable{
    long actorId;
    /**
     * A non-null value means a newer avatar is wanted; it may be the empty marker when the target
     * id is unknown.
     */
    String newId;
    String localId;
    String localPath;

    ZHAvatarInfo(long actorId) {
        this.actorId = actorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(actorId);
        dest.writeString(newId);
        dest.writeString(localId);
        dest.writeString(localPath);
    }

    public static final Parcelable.Creator<ZHAvatarInfo> CREATOR = new Creator<ZHAvatarInfo>() {
        @Override
        public ZHAvatarInfo[] newArray(int size) {
            return new ZHAvatarInfo[size];
        }

        @Override
        public ZHAvatarInfo createFromParcel(Parcel input) {
            ZHAvatarInfo info = new ZHAvatarInfo(input.readLong());
            info.newId = input.readString();
            info.localId = input.readString();
            info.localPath = input.readString();
            return info;
        }
    };


    @Override
    public long actorId() {
        return actorId;
    }

    @Override
    public String localId() {
        return localId;
    }

    /**
     * True whenever newId is set, including when it holds the service's marker for an unknown id.
     */
    @Override
    public boolean hasNew() {
        return newId != null;
    }

    @Override
    public String localPath() {
        return localPath;
    }

    public String updateAvatarId() {
        return newId;
    }
}
