/*
 * A second group-change carrier that holds a concrete ZHGroup rather than any IGroup. Unlike
 * GroupChangeEvent it parcels the type with Java serialization instead of an int code, so the two
 * formats do not read each other's output. CREATOR creates an empty instance and fills it through
 * readToParcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.group.GroupChangeResult;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;

public class GroupChangeResultImpl implements GroupChangeResult, Parcelable {

    private ZHGroup group;
    private GroupChangeType type;

    public GroupChangeResultImpl() {
    }

    public GroupChangeResultImpl(ZHGroup group, GroupChangeType type) {
        this.group = group;
        this.type = type;
    }

    @Override
    public GroupChangeType getType() {
        return type;
    }

    @Override
    public IGroup getGroup() {
        return group;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        // The enum is written as a Serializable, and readToParcel must read the group and then the
        // type in this same order.
        dest.writeSerializable(type);
    }

    public void readToParcel(Parcel in) {
        // Uses ZHGroup's class loader because the value written was a ZHGroup.
        group = in.readParcelable(ZHGroup.class.getClassLoader());
        type = (GroupChangeType) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupChangeResultImpl> CREATOR = new Creator<GroupChangeResultImpl>() {
        @Override
        public GroupChangeResultImpl createFromParcel(Parcel in) {
            GroupChangeResultImpl resultImpl = new GroupChangeResultImpl();
            resultImpl.readToParcel(in);
            return resultImpl;
        }

        @Override
        public GroupChangeResultImpl[] newArray(int size) {
            return new GroupChangeResultImpl[size];
        }
    };
}
