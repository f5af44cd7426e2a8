/*
 * Pairs one IPublic object with the kind of change made to it and carries both through an Android
 * Parcel. Writing puts the IPublic parcelable first and the type's int value second, and
 * readFromParcel reads them back in that same order, so the two methods must change together.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;

/**
 * 信息改变的消息事件
 */
public class PublicChangeEvent implements PublicChangeResult, Parcelable {

    /**
     * Unparcelling builds an empty event through the no-argument constructor and then fills both
     * fields from the parcel.
     */
    public static final Creator<PublicChangeEvent> CREATOR = new Creator<PublicChangeEvent>() {

        @Override
        public PublicChangeEvent createFromParcel(Parcel source) {
            PublicChangeEvent result = new PublicChangeEvent();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public PublicChangeEvent[] newArray(int size) {
            return new PublicChangeEvent[size];
        }
    };
    private IPublic  iPublic;
    private PublicChangeType type;

    public PublicChangeEvent() {

    }

    public PublicChangeEvent(IPublic publicInfo, PublicChangeType type) {
        this.iPublic = publicInfo;
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(iPublic, flags);
        // type must be set before writing, because its value() result is what goes into the
        // parcel; typeOfValue turns that int back into a type on read.
        dest.writeInt(type.value());
    }

    public void readFromParcel(Parcel source) {
        iPublic = source.readParcelable(IPublic.class.getClassLoader());
        type = PublicChangeType.typeOfValue(source.readInt());
    }

    @Override
    public PublicChangeType getType() {
        return type;
    }

    @Override
    public IPublic getPublic() {
        return iPublic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
