/*
 * Batches favorite change results into one Parcelable list. Writing uses Parcel.writeList, and
 * reading replaces the whole list with readArrayList, so the Creator's fresh instance ends up
 * holding exactly the parcelled entries.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.favorite.FavoriteChangeResult;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class FavoriteChangeEventList implements Parcelable {
    private ArrayList<FavoriteChangeResult> list = new ArrayList<>();

    @Darkness
    public void add(FavoriteChangeResult result) {
        list.add(result);
    }

    @Darkness
    public List<FavoriteChangeResult> getList() {
        // Returns the live backing list, so changes made by callers show up in this object.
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
    public void readFromParcel(Parcel in) {
        // Each element must be a type Parcel can write and read back, such as a Parcelable; the
        // given class loader resolves those types.
        this.list = in.readArrayList(FavoriteChangeResult.class.getClassLoader());
    }

    public static final Creator<FavoriteChangeEventList> CREATOR = new Creator<FavoriteChangeEventList>() {

        @Override
        public FavoriteChangeEventList createFromParcel(Parcel source) {
            FavoriteChangeEventList value = new FavoriteChangeEventList();
            value.readFromParcel(source);
            return value;
        }

        @Override
        public FavoriteChangeEventList[] newArray(int size) {
            return new FavoriteChangeEventList[size];
        }
    };
}
