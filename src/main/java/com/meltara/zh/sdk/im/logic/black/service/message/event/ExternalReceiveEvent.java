/*
 * Carries a batch of received ZHMessage objects plus an offline flag as a Parcelable event, and
 * renders the batch as JSON for outside consumers. getExternal wraps each message in an
 * ExternalModel and serializes the list with GSON. writeToParcel and readFromParcel keep the same
 * field order, byte flag first and list second. CREATOR rebuilds an event by running
 * readFromParcel on a fresh instance.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.im.api.message.model.IExternalReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.ExternalModel;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 消息接收广播实现
 */
@Observable
public class ExternalReceiveEvent implements IExternalReceiveEvent {

    // 消息列表
    private List<ZHMessage> msgList = new ArrayList<>();
    //离线标志
    private boolean isOffline;

    @Darkness
    @Override
    public String getExternal() {
        // A null list, possible after setMsgList(null), and an empty list both yield an empty
        // string rather than a JSON array.
        if (msgList != null && !msgList.isEmpty()) {
            List<ExternalModel> externalList = new ArrayList<>();
            for (ZHMessage zhMessage : msgList) {
                externalList.add(new ExternalModel(zhMessage));
            }
            return GSON.toJson(externalList);
        } else {
            return "";
        }
    }

    @Darkness
    @Override
    public boolean isOffLine() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as one byte, 1 or 0, and read back by comparing it to 1; this order
        // must match readFromParcel.
        dest.writeByte((byte) (isOffline ? 1 : 0));
        dest.writeList(msgList);
    }

    @Darkness
    public void readFromParcel(Parcel in) {
        isOffline = in.readByte() == 1;
        // The list is rebuilt with ZHMessage's class loader so its elements can be unparcelled,
        // and it replaces the default empty list.
        msgList = in.readArrayList(ZHMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExternalReceiveEvent> CREATOR = new Parcelable.Creator<ExternalReceiveEvent>() {
        @Override
        public ExternalReceiveEvent createFromParcel(Parcel in) {
            ExternalReceiveEvent event = new ExternalReceiveEvent();
            event.readFromParcel(in);
            return event;
        }

        @Override
        public ExternalReceiveEvent[] newArray(int size) {
            return new ExternalReceiveEvent[size];
        }
    };

    public List<ZHMessage> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<ZHMessage> msgList) {
        this.msgList = msgList;
    }

    /**
     * Replaces any existing list with a fresh one-element list and leaves the offline flag
     * unchanged.
     */
    public void setMsg(ZHMessage msg) {
        this.msgList = new ArrayList<>();
        this.msgList.add(msg);
    }
}
