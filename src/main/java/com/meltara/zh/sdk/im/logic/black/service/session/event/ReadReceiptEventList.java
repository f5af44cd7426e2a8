/*
 * Holds a list of read-receipt events and carries it across an Android Parcel. CREATOR builds an
 * empty instance and then calls readFromParcel, which replaces the list with the one writeToParcel
 * wrote using writeList. getList returns the stored list itself and setList stores the caller's
 * reference, so changes made through either are seen by both sides.
 */
package com.meltara.zh.sdk.im.logic.black.service.session.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class ReadReceiptEventList implements Parcelable {

    public static final Parcelable.Creator<ReadReceiptEventList> CREATOR = new Parcelable.Creator<ReadReceiptEventList>() {
        @Override
        public ReadReceiptEventList createFromParcel(final Parcel source) {
            final ReadReceiptEventList obj = new ReadReceiptEventList();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public ReadReceiptEventList[] newArray(final int size) {
            return new ReadReceiptEventList[size];
        }
    };
    /**
     * Starts as an empty ArrayList, so a fresh instance returns an empty list rather than null
     * until setList or readFromParcel replaces it.
     */
    private List<IReadReceiptEvent> list = new ArrayList<>();

    public void setList(List<IReadReceiptEvent> list) {
        this.list = list;
    }

    @Darkness
    public List<IReadReceiptEvent> getList() {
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
        // IReadReceiptEvent to rebuild each element, and discards whatever list was held before.
        list = dest.readArrayList(IReadReceiptEvent.class.getClassLoader());
    }
}
