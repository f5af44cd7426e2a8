/*
 * Wraps a favorite message found by search together with the text to display and the target's
 * name, and parcels these three values. The protected Parcel constructor must read them in the
 * order writeToParcel writes them.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;
import com.meltara.zh.sdk.im.api.search.model.IFavoriteSearchResult;

public class ZHFavSearchResult implements IFavoriteSearchResult {

    private String summerResult;
    private IFavoriteMsg favoriteMsg;
    private String targetName;

    public ZHFavSearchResult(IFavoriteMsg msg,String result,String targetName) {
        this.favoriteMsg = msg;
        this.summerResult = result;
        this.targetName = targetName;
    }

    @Override
    public String getSummerResult() {
        return summerResult;
    }

    /**
     * Typed to the interface, but every instance it builds is a ZHFavSearchResult read through the
     * protected constructor.
     */
    public static final Parcelable.Creator<IFavoriteSearchResult> CREATOR = new Parcelable.Creator<IFavoriteSearchResult>() {

        @Override
        public ZHFavSearchResult createFromParcel(Parcel source) {
            return new ZHFavSearchResult(source);
        }

        @Override
        public ZHFavSearchResult[] newArray(int size) {
            return new ZHFavSearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(favoriteMsg,flags);
        dest.writeString(summerResult);
        dest.writeString(targetName);
    }

    protected ZHFavSearchResult(Parcel in){
        // The favorite message is read with the loader of IFavoriteMsg's class and comes back null
        // if null was written.
        favoriteMsg = in.readParcelable(IFavoriteMsg.class.getClassLoader());
        summerResult = in.readString();
        targetName = in.readString();
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public IFavoriteMsg getFavoriteMsg() {
        return favoriteMsg;
    }

}
