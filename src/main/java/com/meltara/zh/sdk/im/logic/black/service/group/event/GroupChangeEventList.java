/*
 * Batches group change results into one parcelable, observable object that can be published as a
 * single event. CREATOR rebuilds a batch by creating an empty instance and calling readFromParcel.
 * Every instance method here carries @Darkness, and the generated shadow in
 * _Angel_GroupChangeEventList forwards them without reporting any action to its proxy.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.group.GroupChangeResult;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class GroupChangeEventList implements Parcelable {

    private ArrayList<GroupChangeResult> list = new ArrayList<>();

    @Darkness
    public void add(GroupChangeResult resultImpl) {
        list.add(resultImpl);
    }

    @Darkness
    public void addAll(List<GroupChangeResult> tList) {
        list.addAll(tList);
    }

    @Darkness
    public List<GroupChangeResult> getList() {
        // Returns the live backing list, not a copy, so callers that change it change the batch.
        return list;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }

    @Darkness
    public void readFromParcel(Parcel source) {
        // Replaces the whole list rather than appending to it.
        this.list = source.readArrayList(GroupChangeResult.class.getClassLoader());
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupChangeEventList> CREATOR = new Creator<GroupChangeEventList>() {
        @Override
        public GroupChangeEventList createFromParcel(Parcel in) {
            GroupChangeEventList dataModel = new GroupChangeEventList();
            dataModel.readFromParcel(in);
            return dataModel;
        }

        @Override
        public GroupChangeEventList[] newArray(int size) {
            return new GroupChangeEventList[size];
        }
    };
}
