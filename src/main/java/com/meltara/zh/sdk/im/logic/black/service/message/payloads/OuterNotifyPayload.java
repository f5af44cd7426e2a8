/*
 * Carries a single content string under payload type code 280. The string is set through
 * setContent or read back from record slot 0 or a Parcel. fromDetail does nothing and toDetail
 * returns null, so no protocol detail fills it or receives it.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IOuterNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;

public class OuterNotifyPayload extends Payload implements IOuterNotifyPayload{

    private String content;

    @Override
    protected void fromDetail(IMsgDetail detail) {

    }

    @Override
    protected IMsgDetail toDetail() {
        return null;
    }

    @Override
    public int getType() {
        return 280;
    }

    /**
     * Slot 0 is the only record field, and readFrom reads it back into content.
     */
    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, content);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        content = reader.getStr(0);
        return false;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    @Override
    public void readFromParcel(Parcel source) {
        content = source.readString();
    }

    /**
     * 0 reports that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Makes an empty instance, then readFromParcel reads the one string writeToParcel wrote.
     */
    public static final Parcelable.Creator<OuterNotifyPayload> CREATOR = new Parcelable.Creator<OuterNotifyPayload>() {

        @Override
        public OuterNotifyPayload createFromParcel(Parcel source) {
            OuterNotifyPayload instance = new OuterNotifyPayload();
            instance.readFromParcel(source);
            return instance;
        }

        @Override
        public OuterNotifyPayload[] newArray(int size) {
            return new OuterNotifyPayload[size];
        }
    };
}
