/*
 * Pairs a group with a change type and carries the pair across Android Parcel boundaries. CREATOR
 * builds an empty instance and fills it through readFromParcel, which must read fields in the same
 * order writeToParcel writes them.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.group.GroupChangeResult;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.group.model.IGroup;

public class GroupChangeEvent implements GroupChangeResult, Parcelable {

    private IGroup iGroup;
    private GroupChangeType type;

    public GroupChangeEvent() {
    }

    public GroupChangeEvent(IGroup iGroup, GroupChangeType type) {
        this.iGroup = iGroup;
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(iGroup, flags);
        // The type travels as its int value() and is rebuilt by typeOfValue on read, so type must
        // be set before writing.
        dest.writeInt(type.value());
    }

    public void readFromParcel(Parcel in) {
        // The group is read with IGroup's class loader, and it must come first because it was
        // written first.
        iGroup = in.readParcelable(IGroup.class.getClassLoader());
        type = GroupChangeType.typeOfValue(in.readInt());
    }

    @Override
    public GroupChangeType getType() {
        return type;
    }

    @Override
    public IGroup getGroup() {
        return iGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupChangeEvent> CREATOR = new Creator<GroupChangeEvent>() {
        @Override
        public GroupChangeEvent createFromParcel(Parcel in) {
            GroupChangeEvent resultImpl = new GroupChangeEvent();
            resultImpl.readFromParcel(in);
            return resultImpl;
        }

        @Override
        public GroupChangeEvent[] newArray(int size) {
            return new GroupChangeEvent[size];
        }
    };
}
