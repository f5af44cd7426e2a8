/*
 * Records one member's change within a group: the user id and the kind of change. It is parcelled
 * as a long followed by the type's int value(), and CREATOR rebuilds it by filling an empty
 * instance through readFromParcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.group.MemberChangeResult;
import com.meltara.zh.sdk.im.api.group.constant.MemberChangeType;

public class MemberChangeResultImpl implements MemberChangeResult, Parcelable {

    private long userId;
    private MemberChangeType type;

    public MemberChangeResultImpl() {
    }

    public MemberChangeResultImpl(long userId, MemberChangeType type) {
        this.userId = userId;
        this.type = type;
    }

    @Override
    public MemberChangeType type() {
        return type;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        // type must be non-null here because value() is called on it; the empty constructor leaves
        // it unset.
        dest.writeInt(type.value());
    }

    public void readFromParcel(Parcel in) {
        userId = in.readLong();
        // Reads in write order, and the int is mapped back to a type with typeOfValue.
        type = MemberChangeType.typeOfValue(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MemberChangeResultImpl> CREATOR = new Parcelable.Creator<MemberChangeResultImpl>() {
        @Override
        public MemberChangeResultImpl createFromParcel(Parcel in) {
            MemberChangeResultImpl item = new MemberChangeResultImpl();
            item.readFromParcel(in);
            return item;
        }

        @Override
        public MemberChangeResultImpl[] newArray(int size) {
            return new MemberChangeResultImpl[size];
        }
    };
}
