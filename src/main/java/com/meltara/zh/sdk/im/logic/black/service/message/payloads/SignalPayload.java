/*
 * Carries a signal message: a content string, push text, and flags for showing a notification and
 * for VoIP push. Each field moves unchanged between Record tags 0 to 3, a Parcel in the same
 * order, and a SignalDetail through direct field copies in fromDetail and toDetail. Unlike the
 * other setters, setPushContent sets the notification flag and the push text together.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.ISignalPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.SignalDetail;

public class SignalPayload extends Payload<SignalDetail> implements ISignalPayload {

    private String content;
    private String pushContent;
    private boolean isShowNotification;
    private boolean isVoipPush;

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Tags 0 to 3 must match readFrom. Booleans are written as a byte of 1 or 0.
        writer.putStr(0, content);
        writer.putStr(1, pushContent);
        writer.putByte(2, (byte) (isShowNotification ? 1 : 0));
        writer.putByte(3, (byte) (isVoipPush ? 1 : 0));
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        content = reader.getStr(0);
        pushContent = reader.getStr(1);
        // A missing byte reads as 0, so both flags default to false and only a stored 1 gives
        // true.
        isShowNotification = reader.getByte(2, (byte) 0) == 1;
        isVoipPush = reader.getByte(3, (byte) 0) == 1;
        return false;
    }

    @Override
    protected void fromDetail(SignalDetail d) {
        content = d.content;
        pushContent = d.pushContent;
        isShowNotification = d.isShowNotification;
        isVoipPush = d.isVoipPush;
    }

    @Override
    protected SignalDetail toDetail() {
        SignalDetail d = new SignalDetail();
        d.content = content;
        d.pushContent = pushContent;
        d.isShowNotification = isShowNotification;
        d.isVoipPush = isVoipPush;
        return d;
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
    public int getType() {
        return 273;
    }


    /**
     * A single call replaces both values, so passing false with null text clears the push text as
     * well.
     */
    @Override
    public void setPushContent(boolean isShowNotification, String pushText) {
        this.isShowNotification = isShowNotification;
        this.pushContent = pushText;
    }

    @Override
    public void setVoipPush(boolean voipPush) {
        isVoipPush = voipPush;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // The read order must mirror writeToParcel: two strings, then the two flags as ints of 1
        // or 0.
        content = source.readString();
        pushContent = source.readString();
        isShowNotification = source.readInt() == 1;
        isVoipPush = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(pushContent);
        dest.writeInt(isShowNotification ? 1 : 0);
        dest.writeInt(isVoipPush ? 1 : 0);
    }

    public static final Parcelable.Creator<SignalPayload> CREATOR = new Parcelable.Creator<SignalPayload>() {
        @Override
        public SignalPayload createFromParcel(Parcel source) {
            // Creates an empty payload and fills it from the Parcel in write order.
            SignalPayload result = new SignalPayload();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public SignalPayload[] newArray(int size) {
            return new SignalPayload[size];
        }
    };

}
