/*
 * Holds one conversation's summary for a list view: its target, a display name, the unread count,
 * a tag, and snapshots of the latest message and of any draft. Callers fill it through the setters
 * and read it through the ISession getters. It is rebuilt from a Parcel by CREATOR, which starts
 * from an empty instance and lets readFromParcel refill it in exactly the order writeToParcel
 * wrote the fields. Nothing is validated or derived, apart from the empty-name default and the
 * enum fallbacks used when writing.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;

import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.session.model.ISession;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@SuppressWarnings("unused")
@Observable
public class ZHSession implements ISession {

    /**
     * Rebuilds a session by calling the no-argument constructor and then letting the private
     * reader overwrite every field, so no constructor value survives unmarshalling.
     */
    public static final Creator<ZHSession> CREATOR = new Creator<ZHSession>() {

        @Override
        public ZHSession createFromParcel(Parcel source) {
            ZHSession session = new ZHSession();
            session.readFromParcel(source);
            return session;
        }

        @Override
        public ZHSession[] newArray(int size) {
            return new ZHSession[size];
        }
    };

    private long   targetId;                // Session的目标Id
    private MsgActorType targetType;                // Session的目标的类型（个人、群组等）
    private String name;                    // Session名称，用于显示给用户看的
    private int    unreadCount;             // 未读消息显示数
    private String tag;                     // Session标记
    private String lastMsgId;               // 最后一条消息Id
    private MsgStatus lastMsgStatus;              // 最后一条消息状态
    private int  lastMsgPayloadType;        // 最后一条消息负载类型
    private String lastMsgSummary;          // 最后一条消息摘要
    private long   lastMsgTime;             // 最后一条消息发生时间（时间戳）
    private String draftMsgId;              // 草稿消息Id
    private int  draftMsgPayloadType;       // 草稿消息负载类型
    private String draftMsgSummary;         // 草稿消息摘要
    private long   draftMsgTime;            // 草稿消息创建时间

    /**
     * Leaves every field at its Java default (zero ids, counts and times; null strings and enums)
     * until setters or the parcel reader fill them.
     */
    public ZHSession() {
        // Empty
    }

    /**
     * The partial constructors set only the target; the unread, tag, last-message and draft fields
     * stay at zero or null.
     */
    public ZHSession(long targetId){
        this.targetId = targetId;
    }

    public ZHSession(long targetId, MsgActorType targetType){
        this.targetId = targetId;
        this.targetType = targetType;
    }

    @Override
    @Identity
    @Darkness
    public long getTargetId() {
        return targetId;
    }

    @Override
    @Darkness
    public MsgActorType getTargetType() {
        return targetType;
    }

    @Override
    @Darkness
    public String getName() {
        // A null name is reported as an empty string so display code need not check it; getTag and
        // the message and draft getters, by contrast, can return null.
        return name == null ? "" : name;
    }

    @Override
    @Darkness
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    @Darkness
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    @Darkness
    public String getLastMsgId() {
        return lastMsgId;
    }

    @Override
    @Darkness
    public MsgStatus getLastMsgStatus() {
        return lastMsgStatus;
    }

    @Override
    @Darkness
    public int getLastMsgPayloadType() {
        return lastMsgPayloadType;
    }

    @Override
    @Darkness
    public String getLastMsgSummary() {
        return lastMsgSummary;
    }

    @Override
    @Darkness
    public long getLastMsgTime() {
        return lastMsgTime;
    }

    @Override
    @Darkness
    public String getDraftMsgId() {
        return draftMsgId;
    }

    @Override
    @Darkness
    public int getDraftMsgPayloadType() {
        return draftMsgPayloadType;
    }

    @Override
    @Darkness
    public String getDraftMsgSummary() {
        return draftMsgSummary;
    }

    @Override
    @Darkness
    public long getDraftMsgTime() {
        return draftMsgTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(MsgActorType targetType) {
        this.targetType = targetType;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public void setLastMsgStatus(MsgStatus lastMsgStatus) {
        this.lastMsgStatus = lastMsgStatus;
    }

    public void setLastMsgPayloadType(int lastMsgPayloadType) {
        this.lastMsgPayloadType = lastMsgPayloadType;
    }

    public void setLastMsgSummary(String lastMsgSummary) {
        this.lastMsgSummary = lastMsgSummary;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setDraftMsgId(String draftMsgId) {
        this.draftMsgId = draftMsgId;
    }

    public void setDraftMsgPayloadType(int draftMsgPayloadType) {
        this.draftMsgPayloadType = draftMsgPayloadType;
    }

    public void setDraftMsgSummary(String draftMsgSummary) {
        this.draftMsgSummary = draftMsgSummary;
    }

    public void setDraftMsgTime(long draftMsgTime) {
        this.draftMsgTime = draftMsgTime;
    }

    // -- 序列化 -------------------------------------------------------------
    @Override
    public int describeContents() {
        // Zero tells the Parcel framework that the flattened form carries no special objects such
        // as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: readFromParcel must read the same types in the same
        // sequence, so adding, removing or reordering a field means changing both methods
        // together. Here name comes before tag and tag before unreadCount, which differs from the
        // field declaration order.
        dest.writeLong(targetId);
        // Enums travel as their int values; a null target type is written as SINGLE and a null
        // status as NEW, so the reader always receives a defined int rather than having to encode
        // null.
        dest.writeInt((targetType == null ? MsgActorType.SINGLE : targetType).getValue());
        // Strings go through writeString, which accepts null, so unset names, ids and summaries
        // come back as null after reading.
        dest.writeString(name);
        dest.writeString(tag);
        dest.writeInt(unreadCount);
        dest.writeString(lastMsgId);
        dest.writeInt((lastMsgStatus == null ? MsgStatus.NEW : lastMsgStatus).getValue());
        dest.writeInt(lastMsgPayloadType);
        dest.writeString(lastMsgSummary);
        dest.writeLong(lastMsgTime);
        dest.writeString(draftMsgId);
        dest.writeInt(draftMsgPayloadType);
        dest.writeString(draftMsgSummary);
        dest.writeLong(draftMsgTime);
    }

    private void readFromParcel(Parcel source) {
        targetId = source.readLong();
        // The int written from getValue() is mapped back through typeOfValue; it must still be
        // consumed here so that the later fields stay aligned with what was written.
        targetType = MsgActorType.typeOfValue(source.readInt());
        name = source.readString();
        tag = source.readString();
        unreadCount = source.readInt();
        lastMsgId = source.readString();
        lastMsgStatus = MsgStatus.typeOfValue(source.readInt());
        lastMsgPayloadType = source.readInt();
        lastMsgSummary = source.readString();
        lastMsgTime = source.readLong();
        draftMsgId = source.readString();
        draftMsgPayloadType = source.readInt();
        draftMsgSummary = source.readString();
        draftMsgTime = source.readLong();
    }
}
