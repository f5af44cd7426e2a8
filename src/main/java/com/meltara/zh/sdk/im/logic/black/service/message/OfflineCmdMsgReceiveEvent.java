/*
 * Event carrying one page of offline command messages and whether more pages follow. It is
 * Parcelable, so it can be written to a Parcel and rebuilt from one through CREATOR.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.ICmdMsg;
import com.meltara.zh.sdk.im.api.message.IOfflineCmdMsgReceiveEvent;

import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 离线cmd消息返回的事件
 */
@Observable
public class OfflineCmdMsgReceiveEvent implements IOfflineCmdMsgReceiveEvent {
    /**
     * 是否还有更多的离线消息
     */
    private boolean hasNext;

    /**
     * 离线消息列表
     */
    List<ICmdMsg> msgList;

    @Override
    @Darkness
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // hasNext is written as int 1 or 0 before the list, and readFromParcel reads the two back
        // in the same order.
        dest.writeInt(hasNext?1:0);
        dest.writeList(msgList);
    }

    @Darkness
    private void readFromParcel(Parcel in) {
        hasNext = (in.readInt() == 1);
        // The list comes back as an ArrayList loaded with this class's class loader, so its
        // elements must be types the Parcel can write and read.
        msgList = in.readArrayList(OfflineCmdMsgReceiveEvent.class.getClassLoader());
    }

    /**
     * Builds an empty event and fills it from the Parcel, so the fields are restored only through
     * readFromParcel.
     */
    public static final Parcelable.Creator<OfflineCmdMsgReceiveEvent> CREATOR = new Parcelable.Creator<OfflineCmdMsgReceiveEvent>() {
        @Override
        public OfflineCmdMsgReceiveEvent createFromParcel(Parcel source) {
            OfflineCmdMsgReceiveEvent event = new OfflineCmdMsgReceiveEvent();
            event.readFromParcel(source);
            return event;
        }

        @Override
        public OfflineCmdMsgReceiveEvent[] newArray(int size) {
            return new OfflineCmdMsgReceiveEvent[size];
        }
    };

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    @Override
    public boolean isHasNext() {
        return hasNext;
    }

    @Override
    public List<ICmdMsg> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<ICmdMsg> msgList) {
        this.msgList = msgList;
    }
}
