/*
 * Holds one chat group's profile and settings as a plain value object that can be sent across an
 * Android Parcel. writeToParcel and readFromParcel encode the fields as one fixed sequence, and
 * CREATOR rebuilds an instance by running the no-arg constructor and then readFromParcel. Setters
 * store values as given, with no range or consistency checks. Getters return the stored values
 * unchanged, except that getAnnouncement turns a null announcement into an empty string and
 * getType returns a fixed value.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 群
 */
@Observable
public class ZHGroup implements IGroup {
    /**
     * Receive-mode codes 1 and 2; isDND is kept as a separate boolean and is not derived from
     * these codes.
     */
    public static final int GROUP_MSG_RECEIVE_AND_ALARM = 1;
    public static final int GROUP_MSG_RECEIVE_SILENCE = 2;

    /**
     * Size cap constant; setMaxMemberCount and setMemberCount store their values without comparing
     * them against it.
     */
    public static final int MAX_MEMBER = 1000;

    /**
     * Values for groupApplyType; only GROUP_APPLY_OPEN makes isGroupApplyOpen return true.
     */
    public static final int GROUP_APPLY_OPEN = 1;
    public static final int GROUP_APPLY_CLOSE = 2;

    private long id;
    private String name;
    private long ownerId;
    private boolean isDND;
    private int maxMemberCount;
    private int memberCount;
    private String avatarId;
    private int groupType;
    private long version;
    private String aliasName; //群别名
    private int groupApplyType; //进群方式，1=允许扫码进群，2=禁止扫码进群
    private String createQRCodeUserName;
    private String introduction; //群介绍
    private int state; //群状态

    private String announcement; //群公告
    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }
    @Darkness
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with memberCount before
     * maxMemberCount and state before groupApplyType. A Parcel carries no field names, so any
     * change to the order in one method must be made in the other, or values land in the wrong
     * fields.
     */
    @Darkness
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        ownerId = in.readLong();
        // The flag travels as one byte: writeToParcel sends 1 or 0, and any nonzero byte reads
        // back as true.
        isDND = in.readByte() != 0;
        memberCount = in.readInt();
        maxMemberCount = in.readInt();
        avatarId = in.readString();
        groupType = in.readInt();
        version = in.readLong();
        aliasName = in.readString();
        introduction = in.readString();
        createQRCodeUserName = in.readString();
        state = in.readInt();
        groupApplyType = in.readInt();
        announcement = in.readString();

    }
    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(ownerId);
        dest.writeByte((byte) (isDND ? 1 : 0));
        dest.writeInt(this.memberCount);
        dest.writeInt(this.maxMemberCount);
        dest.writeString(avatarId);
        dest.writeInt(groupType);
        dest.writeLong(version);
        dest.writeString(aliasName);
        dest.writeString(introduction);
        dest.writeString(createQRCodeUserName);
        dest.writeInt(state);
        dest.writeInt(groupApplyType);
        dest.writeString(announcement);
    }

    /**
     * Builds an instance with the no-arg constructor and fills every parceled field from the
     * source, so the parcel's values replace any that a constructor would set.
     */
    public static final Parcelable.Creator<ZHGroup> CREATOR = new Parcelable.Creator<ZHGroup>() {
        @Override
        public ZHGroup createFromParcel(Parcel source) {
            ZHGroup entity = new ZHGroup();
            entity.readFromParcel(source);
            return entity;
        }

        @Override
        public ZHGroup[] newArray(int size) {
            return new ZHGroup[size];
        }
    };

    public ZHGroup() {
    }

    /**
     * Fields that a constructor does not set keep Java defaults: 0 for ids and counts, false for
     * DND and null for strings; a groupApplyType of 0 makes isGroupApplyOpen return false.
     */
    public ZHGroup(long id) {
        this.id = id;
    }

    public ZHGroup(long id, int groupType) {
        this.id = id;
        this.groupType = groupType;
    }
    @Darkness
    @Override
    public long getOwnerId() {
        return ownerId;
    }
    @Darkness
    @Override
    public boolean isDND() {
        return isDND;
    }

    @Darkness
    @Override
    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    @Darkness
    @Override
    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Compares against 1 only, so both the closed code 2 and the unset default 0 report closed.
     */
    @Override
    public boolean isGroupApplyOpen() {
        return groupApplyType == GROUP_APPLY_OPEN;
    }
    @Darkness
    @Identity
    @Override
    public long getId() {
        return this.id;
    }
    @Darkness
    @Override
    public String getName() {
        return name;
    }
    /**
     * Always returns GROUP, whatever groupType holds.
     */
    @Darkness
    @Override
    public MsgActorType getType() {
        return MsgActorType.GROUP;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }
    @Darkness
    public String getAvatarId() {
        return avatarId;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setDND(boolean isDND) {
        this.isDND = isDND;
    }

    public void setGroupApplyType(int groupApplyType) {
        this.groupApplyType = groupApplyType;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    @Darkness
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Darkness
    @Override
    public String getAliasName() {
        return aliasName;
    }

    @Override
    @Darkness
    public int getGroupType() {
        return groupType;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setIntroduction(String intro) {
        this.introduction = intro;
    }

    @Darkness
    public String getIntroduction() {
        return introduction;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    @Override
    @Darkness
    public String getAnnouncement() {
        // Stores the empty string in the field itself, so callers never receive null and a later
        // writeToParcel writes "" rather than null.
        if (announcement == null) {
            announcement = "";
        }
        return announcement;
    }

    private static final byte HEADER_VERSION_ID = 2;
    private static final byte HEADER_GROUP_NAME = 3;
    private static final byte HEADER_ALIAS_NAME = 4;
    private static final byte HEADER_GROUP_TYPE = 5;
    private static final byte HEADER_GROUP_SIZE = 6;
    private static final byte HEADER_GROUP_PORTRAIT = 7;
    private static final byte HEADER_GROUP_CREATOR = 8;
}
