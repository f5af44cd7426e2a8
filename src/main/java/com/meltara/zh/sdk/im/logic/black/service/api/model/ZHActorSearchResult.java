/*
 * Represents a conversation found by search: its target id, actor type, display name and an
 * optional list of member names. writeToParcel parcels these, and the protected Parcel constructor
 * rebuilds them in the same order.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.search.model.IActorSearchResult;

import java.util.List;

/**
 * 功能描述：搜索会话
 */
public class ZHActorSearchResult implements IActorSearchResult {


    private long targetId;
    private MsgActorType targetType;
    private String targetName;
    private List<String> membersName;

    /**
     * membersName stays null here; it is set separately with setMembersName.
     */
    public ZHActorSearchResult(MsgActorType type,long targetId,String targetName){
        this.targetId = targetId;
        this.targetType = type;
        this.targetName = targetName;
    }

    @Override
    public long getTargetId() {
        return targetId;
    }

    @Override
    public MsgActorType getTargetType() {
        return targetType;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public List<String> getMembersName() {
        return membersName;
    }

    public void setMembersName(List<String> membersName){
        this.membersName = membersName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(targetId);
        // A null type is written as SINGLE's value, which keeps the int slot present so the fields
        // after it still line up.
        dest.writeInt((targetType != null ? targetType : MsgActorType.SINGLE).getValue());
        dest.writeString(targetName);
        dest.writeList(membersName);
    }

    protected ZHActorSearchResult(Parcel source) {
        targetId = source.readLong();
        targetType = MsgActorType.typeOfValue(source.readInt());
        targetName = source.readString();
        // Returns an ArrayList, or null when writeList was given null.
        membersName = source.readArrayList(List.class.getClassLoader());

    }

    public static final Parcelable.Creator<IActorSearchResult> CREATOR = new Parcelable.Creator<IActorSearchResult>() {

        @Override
        public ZHActorSearchResult createFromParcel(Parcel source) {
            return new ZHActorSearchResult(source);
        }

        @Override
        public ZHActorSearchResult[] newArray(int size) {
            return new ZHActorSearchResult[size];
        }
    };
}
