/*
 * Carries the result of one favorite pull back to the caller: the id to resume from, a version
 * string and whether the pull is done. It is Parcelable, so writeToParcel and readFromParcel must
 * keep the same field order: lastMsgId, then version, then isFinish as a byte. CREATOR builds an
 * empty instance and fills it through readFromParcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拉取历史记录时候的回调信息。
 * lastMsgId 拉取后最后一条id。
 * Parcelable的实现。
 */

public class PullFavoriteInfo implements Parcelable {

    private String lastMsgId; //拉取后最后一条id
    private String version; //取回信息的版本号
    private boolean isFinish = false; // 是否拉取完成

    public PullFavoriteInfo() {

    }

    /**
     * Leaves version null. PullFavoriteMsgReq builds its result with this constructor and never
     * sets version.
     */
    public PullFavoriteInfo(String lastMsgId, boolean isFinish) {
        this.lastMsgId = lastMsgId;
        this.isFinish = isFinish;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void readFromParcel(Parcel source) {
        this.lastMsgId = source.readString();
        this.version = source.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        this.isFinish = source.readByte() != 0;
    }

    public static final Creator<PullFavoriteInfo> CREATOR = new Creator<PullFavoriteInfo>() {
        @Override
        public PullFavoriteInfo createFromParcel(Parcel source) {
            PullFavoriteInfo data = new PullFavoriteInfo();
            data.readFromParcel(source);
            return data;
        }

        @Override
        public PullFavoriteInfo[] newArray(int size) {
            return new PullFavoriteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastMsgId);
        dest.writeString(version);
        dest.writeByte((byte) (this.isFinish ? 1 : 0));
    }
}
