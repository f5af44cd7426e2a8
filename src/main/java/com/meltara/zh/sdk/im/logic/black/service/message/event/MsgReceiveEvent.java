/*
 * Describes received messages for one conversation target as a Parcelable event. It holds the
 * message list, the target id, and two flags telling whether the batch came offline and whether it
 * is history. Callers fill it with setMsgList or setMsg plus setTargetId and setHistory, and
 * readers get the list through the IMessage-typed getter. readFromParcel and writeToParcel share
 * one field order: list, offline byte, target long, history byte. CREATOR relies on that order.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 消息接收广播实现
 */
@Observable
public class MsgReceiveEvent implements IMsgReceiveEvent {
    // 消息列表
    private List<ZHMessage> msgList;

    // 会话Id
    private long targetId;

    /**
     * Both flags are parcelled as a single byte, 1 for true, and stay false until set.
     */
    private boolean isOffline;

    private boolean isHistory = false;

    @Darkness
    public void readFromParcel(Parcel in) {
        // Elements are resolved through IMessage's class loader while the list is rebuilt.
        msgList = in.readArrayList(IMessage.class.getClassLoader());
        isOffline = in.readByte() == 1;
        targetId = in.readLong();
        isHistory = in.readByte() == 1;
    }

    public static final Parcelable.Creator<MsgReceiveEvent> CREATOR = new Parcelable.Creator<MsgReceiveEvent>() {
        @Override
        public MsgReceiveEvent createFromParcel(Parcel in) {
            MsgReceiveEvent event = new MsgReceiveEvent();
            event.readFromParcel(in);
            return event;
        }

        @Override
        public MsgReceiveEvent[] newArray(int size) {
            return new MsgReceiveEvent[size];
        }
    };

    @Darkness
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(msgList);
        out.writeByte((byte) (isOffline ? 1 : 0));
        out.writeLong(targetId);
        out.writeByte((byte) (isHistory ? 1 : 0));
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public List<IMessage> getMsgList() {
        // The raw cast returns the same list object typed as List<IMessage>, with no copy, so
        // changes through either view reach the event.
        return (List) msgList;
    }

    @Darkness
    @Override
    public boolean isOffline() {
        return isOffline;
    }

    public void setMsgList(List<ZHMessage> msgList, boolean isOffline) {
        this.msgList = msgList;
        this.isOffline = isOffline;
    }

    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    @Darkness
    @Override
    public boolean isHistory() {
        return isHistory;
    }

    /**
     * Replaces any previous list with a new single-element list and sets the offline flag in the
     * same call; targetId and isHistory keep their values.
     */
    public void setMsg(ZHMessage msg, boolean isOffline) {
        this.msgList = new ArrayList<>();
        this.msgList.add(msg);
        this.isOffline = isOffline;
    }

    @Identity
    @Darkness
    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }
}
