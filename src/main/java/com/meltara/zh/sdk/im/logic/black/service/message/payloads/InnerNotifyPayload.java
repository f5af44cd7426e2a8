/*
 * Holds an internal notification made of text content and a NotifyTypeDef, reported as payload
 * type 260. In a Record, content goes in slot 0 and the type's integer value in slot 1; the Parcel
 * holds the same two values in the same order. It has no protocol detail form: toDetail returns
 * null and fromDetail ignores its input.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.payloads.IInnerNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;

/**
 * 内部通知Payload
 */

public class InnerNotifyPayload extends Payload implements IInnerNotifyPayload {
    private String content;
    private NotifyTypeDef notifyType;

    /**
     * Stores notifyType by its integer value, so notifyType must be set before this is called.
     */
    @Override
    public void writeTo(Record.RecordWriter recordWriter) {
        recordWriter.putStr(0, content);
        recordWriter.putInt(1, notifyType.getValue());
    }

    /**
     * A missing slot 1 reads as 0, which is then mapped through NotifyTypeDef.typeOfValue. Always
     * returns false.
     */
    @Override
    public boolean readFrom(Record.RecordReader recordReader) throws MalformedRecordException {
        content = recordReader.getStr(0);
        notifyType = NotifyTypeDef.typeOfValue(recordReader.getInt(1, 0));
        return false;
    }

    @Override
    protected IMsgDetail toDetail() {
        return null;
    }

    @Override
    protected void fromDetail(IMsgDetail detail) {

    }

    @Override
    public int getType() {
        return 260;
    }

    @Override
    public String getContent(){ return content; }

    @Override
    public NotifyTypeDef getNotifyType(){ return notifyType; }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotifyType(NotifyTypeDef notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * A null notifyType is written as -1 so an int always follows the content; readFromParcel
     * passes that value to typeOfValue.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(notifyType == null ? -1 : notifyType.getValue());
    }

    @Override
    public void readFromParcel(Parcel src) {
        content = src.readString();
        notifyType = NotifyTypeDef.typeOfValue(src.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds an empty payload and fills it through readFromParcel, which reads in the order
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<InnerNotifyPayload> CREATOR = new Parcelable.Creator<InnerNotifyPayload>() {
        @Override
        public InnerNotifyPayload createFromParcel(Parcel in) {
            InnerNotifyPayload impl = new InnerNotifyPayload();
            impl.readFromParcel(in);
            return impl;
        }

        @Override
        public InnerNotifyPayload[] newArray(int size) {
            return new InnerNotifyPayload[size];
        }
    };
}
