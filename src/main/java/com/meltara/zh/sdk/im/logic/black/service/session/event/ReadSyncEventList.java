/*
 * Holds a list of read-sync events and carries it across an Android Parcel. CREATOR builds an
 * empty instance and then calls readFromParcel, which replaces the list with the one writeToParcel
 * wrote using writeList. getList returns the stored list itself and setList stores the caller's
 * reference, so changes made through either are seen by both sides.
 */
package com.meltara.zh.sdk.im.logic.black.service.session.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.session.model.IReadSyncEvent;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class ReadSyncEventList implements Parcelable {

    public static final Parcelable.Creator<ReadSyncEventList> CREATOR = new Parcelable.Creator<ReadSyncEventList>() {
        @Override
        public ReadSyncEventList createFromParcel(final Parcel source) {
            final ReadSyncEventList obj = new ReadSyncEventList();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public ReadSyncEventList[] newArray(final int size) {
            return new ReadSyncEventList[size];
        }
    };
    /**
     * Starts as an empty ArrayList, so a fresh instance returns an empty list rather than null
     * until setList or readFromParcel replaces it.
     */
    private List<IReadSyncEvent> list = new ArrayList<>();

    public void setList(List<IReadSyncEvent> list) {
        this.list = list;
    }

    @Darkness
    public List<IReadSyncEvent> getList() {
        return list;
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }

    @Darkness
    protected void readFromParcel(Parcel dest) {
        // Reads back the single list written by writeToParcel, using the class loader of
        // IReadSyncEvent to rebuild each element, and drops the previous list.
        list = dest.readArrayList(IReadSyncEvent.class.getClassLoader());
    }
}
