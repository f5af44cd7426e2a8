/*
 * Holds a single welcome text and passes it unchanged among the WelcomeDetail protocol model, an
 * Android Parcel and the Record store.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IWelcomePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.WelcomeDetail;

public class WelcomePayload extends Payload<WelcomeDetail> implements IWelcomePayload {


    /**
     * The only state; it may be null, and each serializer passes it through as is.
     */
    private String content;

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    protected void fromDetail(WelcomeDetail detail) {
        content = detail.content;
    }

    @Override
    protected WelcomeDetail toDetail() {
        WelcomeDetail detail = new WelcomeDetail();
        detail.content = content;
        return detail;
    }

    /**
     * Reads the single string that writeToParcel writes, so the two must stay in step.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        // 读取数据
        content = in.readString();
    }

    public static final Parcelable.Creator<WelcomePayload> CREATOR = new Parcelable.Creator<WelcomePayload>() {
        @Override
        public WelcomePayload createFromParcel(Parcel source) {
            WelcomePayload payload = new WelcomePayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public WelcomePayload[] newArray(int size) {
            return new WelcomePayload[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 序列化数据
        dest.writeString(content);
    }

    /**
     * The text is stored at tag 0 with no version set, and readFrom checks none, so any record
     * with a string at tag 0 reads back the same way.
     */
    @Override
    public void writeTo(Record.RecordWriter writer) {
        // 序列化数据
        writer.putStr(0, content);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // There is no attachment to migrate, so this always returns false.
        content = reader.getStr(0);
        return false;
    }

    @Override
    public int getType() {
        return 276;
    }
}
