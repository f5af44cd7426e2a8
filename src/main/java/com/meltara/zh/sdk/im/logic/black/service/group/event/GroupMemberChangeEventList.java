/*
 * Collects member change results for one group into a parcelable, observable batch keyed by
 * groupId. getGroupId is the @Identity getter, and the generated _Angel_GroupMemberChangeEventList
 * returns its value from getId. setGroupId and add, the only methods without @Darkness, are the
 * ones its shadow reports to the proxy as actions 1 and 2.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.group.MemberChangeResult;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class GroupMemberChangeEventList implements Parcelable {

    /**
     * Stays 0 until setGroupId is called; it is the identity of the batch.
     */
    private long groupId;

    private ArrayList<MemberChangeResult> list = new ArrayList<>();

    @Darkness
    @Identity
    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void add(MemberChangeResult resultImpl) {
        list.add(resultImpl);
    }

    @Darkness
    public List<MemberChangeResult> getList() {
        return list;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first, then the id, and readFromParcel reads in the same order;
        // swapping one side would misread both fields.
        dest.writeList(list);
        dest.writeLong(groupId);
    }

    @Darkness
    public void readFromParcel(Parcel source) {
        this.list = source.readArrayList(MemberChangeResult.class.getClassLoader());
        this.groupId = source.readLong();
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupMemberChangeEventList> CREATOR = new Creator<GroupMemberChangeEventList>() {
        @Override
        public GroupMemberChangeEventList createFromParcel(Parcel in) {
            GroupMemberChangeEventList dataModel = new GroupMemberChangeEventList();
            dataModel.readFromParcel(in);
            return dataModel;
        }

        @Override
        public GroupMemberChangeEventList[] newArray(int size) {
            return new GroupMemberChangeEventList[size];
        }
    };
}
