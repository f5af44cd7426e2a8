/*
 * Carries one favorite-message change, a message plus its change type, and lets it be written to
 * and rebuilt from an Android Parcel. The Creator builds an empty instance and fills it through
 * readFromParcel, which must read fields in the same order writeToParcel writes them: message
 * first, then the type's int value.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.favorite.FavoriteChangeResult;
import com.meltara.zh.sdk.im.api.favorite.constant.FavoriteChangeType;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class FavoriteChangeEvent implements FavoriteChangeResult, Parcelable {

    /**
     * Stored in the parcel as its int value and rebuilt with typeOfValue, so writeToParcel needs
     * it non-null; the no-argument constructor leaves it null.
     */
    private FavoriteChangeType type;
    private ZHFavoriteMsg msg;

    public FavoriteChangeEvent() {

    }

    public FavoriteChangeEvent(ZHFavoriteMsg msg, FavoriteChangeType type) {
        this.msg = msg;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(msg, flags);
        out.writeInt(type.value());
    }

    public void readFromParcel(Parcel in) {
        // Uses ZHFavoriteMsg's class loader so the nested parcelable can be resolved when read
        // back.
        this.msg = in.readParcelable(ZHFavoriteMsg.class.getClassLoader());
        this.type = FavoriteChangeType.typeOfValue(in.readInt());
    }

    public static final Parcelable.Creator<FavoriteChangeEvent> CREATOR
            = new Parcelable.Creator<FavoriteChangeEvent>() {
        public FavoriteChangeEvent createFromParcel(Parcel in) {
            FavoriteChangeEvent value = new FavoriteChangeEvent();
            value.readFromParcel(in);
            return value;
        }

        public FavoriteChangeEvent[] newArray(int size) {
            return new FavoriteChangeEvent[size];
        }
    };

    @Darkness
    @Override
    public FavoriteChangeType getType() {
        return type;
    }

    @Darkness
    @Override
    public IFavoriteMsg getMsg() {
        return msg;
    }
}
