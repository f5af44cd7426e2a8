/*
 * Carries one friend-application event across process boundaries: an event type, the application
 * record, and a target id copied from that record. The id getter is marked with the @Identity
 * annotation. writeToParcel writes the type as a byte, then the record, then the id.
 * readFromParcel reads them back in that same order. CREATOR builds an empty event with the
 * no-argument constructor and fills it through readFromParcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.friend.model.IFriendApply;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class FriendApplyEvent implements IFriendApplyEvent {

    private long targetId;
    private EventType type;
    private FriendApply friendApply;


    @Darkness
    @Identity
    public long getTargetId() {
        return targetId;
    }

    @Darkness
    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * targetId is copied from the record only when the record is non-null; a null record leaves it
     * at 0.
     */
    public FriendApplyEvent(EventType type, FriendApply friendApply) {
        this.type = type;
        this.friendApply = friendApply;
        if (friendApply != null) {
            this.targetId = friendApply.targetId();
        }
    }

    public FriendApplyEvent() {
    }

    /**
     * Unparceling relies on readFromParcel consuming fields in exactly the order writeToParcel
     * produced them.
     */
    public static final Parcelable.Creator<FriendApplyEvent> CREATOR = new Parcelable.Creator<FriendApplyEvent>() {
        public FriendApplyEvent createFromParcel(Parcel source) {
            FriendApplyEvent event = new FriendApplyEvent();
            event.readFromParcel(source);
            return event;
        }

        public FriendApplyEvent[] newArray(int size) {
            return new FriendApplyEvent[size];
        }
    };

    @Darkness
    @Override
    public EventType type() {
        return type;
    }

    @Darkness
    @Override
    public IFriendApply info() {
        return friendApply;
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }


    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type must be non-null here because value() is called on it. The byte, parcelable, long
        // order must match readFromParcel.
        dest.writeByte(type.value());
        dest.writeParcelable(friendApply, flags);
        dest.writeLong(targetId);
    }

    @Darkness
    public void readFromParcel(Parcel source) {
        // Reads mirror writeToParcel; reordering one side without the other misaligns every later
        // field. The record is loaded with this class's class loader.
        byte b = source.readByte();
        this.type = EventType.typeOfVal(b);
        this.friendApply = source.readParcelable(getClass().getClassLoader());
        this.targetId = source.readLong();
    }
}
