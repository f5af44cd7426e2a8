/*
 * Gathers several PublicChangeResult entries into one ArrayList so they travel as a single event,
 * either in process or through a Parcel. Entries are appended by add or addAll, and getList hands
 * out the backing list itself, so a caller's edits change this event.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 多个信息的变更事件
 */
@Observable
public class PublicChangeEventList implements Parcelable {

    public static final Creator<PublicChangeEventList> CREATOR = new Creator<PublicChangeEventList>() {

        @Override
        public PublicChangeEventList createFromParcel(Parcel source) {
            PublicChangeEventList result=new PublicChangeEventList();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public PublicChangeEventList[] newArray(int size) {
            return new PublicChangeEventList[size];
        }
    };
    private ArrayList<PublicChangeResult> list =new ArrayList<>();

    public PublicChangeEventList() {
    }

    @Darkness
    public void add(PublicChangeResult changeResult){
        list.add(changeResult);
    }

    @Darkness
    public void addAll(List<PublicChangeResult> changeResults){
        list.addAll(changeResults);
    }

    @Darkness
    public List<PublicChangeResult> getList(){
        return list;
    }

    @Override
    @Darkness
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element as a generic Parcel value, so every entry must be a type
        // Parcel can write, such as the parcelable PublicChangeEvent.
        dest.writeList(list);
    }

    @Darkness
    protected void readFromParcel(Parcel source) {
        // Replaces the list rather than appending to it, and uses PublicChangeResult's class
        // loader to rebuild the entries.
        list=source.readArrayList(PublicChangeResult.class.getClassLoader());
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }
}
