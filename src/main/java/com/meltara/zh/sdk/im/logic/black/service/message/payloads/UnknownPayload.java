/*
 * Keeps the raw bytes of a message of an unrecognized kind so they can be stored and passed on
 * unchanged. They move through Record tag 0, a Parcel byte array, and UnknownDetail.data. getTip
 * supplies a fixed notice saying the message cannot be recognized in this version and asking for a
 * newer one.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IUnknownPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.UnknownDetail;

public class UnknownPayload extends Payload<UnknownDetail> implements IUnknownPayload {

    /**
     * fromDetail and toDetail assign this array reference directly, so the payload and the detail
     * share one array, and changes through either show in both.
     */
    public byte[] data;

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putByteAry(0, data);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        data = reader.getBytAry(0);
        return false;
    }

    @Override
    protected void fromDetail(UnknownDetail d) {
        data = d.data;
    }

    @Override
    protected UnknownDetail toDetail() {
        UnknownDetail d = new UnknownDetail();
        d.data = data;
        return d;
    }

    @Override
    public int getType() {
        return 511;
    }

    @Override
    public String getTip() {
        return "当前版本无法识别该消息，请下载新版本。";
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // A null array written by writeToParcel comes back as null.
        data = source.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    public static final Parcelable.Creator<UnknownPayload> CREATOR = new Parcelable.Creator<UnknownPayload>() {
        @Override
        public UnknownPayload createFromParcel(Parcel source) {
            UnknownPayload result = new UnknownPayload();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public UnknownPayload[] newArray(int size) {
            return new UnknownPayload[size];
        }
    };

}
