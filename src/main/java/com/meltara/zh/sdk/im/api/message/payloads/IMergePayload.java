/*
 * Declares the merged-forward payload: a settable title, a summary, and an ordered list of
 * MergedMessage items, each pairing a message with its sender's name. MergedMessage is Parcelable,
 * so the list can be written into a Parcel and rebuilt from it field by field.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

import java.util.List;

/**
 * 合并转发消息
 */
public interface IMergePayload extends IMsgPayload {

    String getTitle();

    void setTitle(String title);

    /**
     * @return 由前几条消息生成的摘要
     */
    String getSummary();

    List<MergedMessage> getMergedMsgList();

    /**
     * 设置消息列表，同时重新生成摘要；列表不能为 null
     */
    void setMsgList(List<MergedMessage> msgList);

    /**
     * 合并转发中的一条消息及其发送者名称
     */
    class MergedMessage implements Parcelable {
        public IMessage message;
        public String senderName;

        public MergedMessage() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The CREATOR reads senderName before message, so these two writes must keep this
            // order or the fields come back swapped or unreadable.
            dest.writeString(senderName);
            dest.writeParcelable(message, flags);
        }

        public static final Parcelable.Creator<MergedMessage> CREATOR = new Parcelable.Creator<MergedMessage>() {
            @Override
            public MergedMessage createFromParcel(Parcel source) {
                MergedMessage mergedMessage = new MergedMessage();
                mergedMessage.senderName = source.readString();
                // The message is rebuilt with this class's loader, which has to be able to load
                // the concrete IMessage class that was written.
                mergedMessage.message = source.readParcelable(MergedMessage.class.getClassLoader());
                return mergedMessage;
            }

            @Override
            public MergedMessage[] newArray(int size) {
                return new MergedMessage[size];
            }
        };
    }
}
