/*
 * Holds a text message's content plus an optional alert type and alert value. In Record and Parcel
 * forms the alert type is an int, with -1 meaning null, and it is turned back into an enum by
 * indexing MsgAlertType.values(). TextDetail carries only the content, so fromDetail keeps the
 * alert fields unchanged and toDetail leaves them out.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.TextDetail;

public class TextPayload extends Payload<TextDetail> implements ITextPayload {

    private String content;
    private MsgAlertType msgAlertType;
    private String msgAlertValue;

    @Override
    public MsgAlertType getMsgAlertType() {
        return msgAlertType;
    }

    public void setMsgAlertType(MsgAlertType mMsgAlertType) {
        msgAlertType = mMsgAlertType;
    }

    @Override
    public String getMsgAlertValue() {
        return msgAlertValue;
    }

    public void setMsgAlertValue(String msgAlertValue) {
        this.msgAlertValue = msgAlertValue;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, content);
        writer.putStr(1, msgAlertValue);
        // A null alert type is written as -1, and any other type as its getValue result cast to
        // int.
        writer.putInt(2, msgAlertType == null ? -1 : (int)msgAlertType.getValue());
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        content = reader.getStr(0);
        msgAlertValue = reader.getStr(1);
        // A missing tag 2 defaults to -1, so msgAlertType reads as null.
        int msgAlertInt = reader.getInt(2, -1);
        // Any value other than -1 is used as an index into values(), so a value outside 0 to
        // length-1 throws ArrayIndexOutOfBoundsException.
        msgAlertType = msgAlertInt == -1 ? null : MsgAlertType.values()[msgAlertInt];
        return false;
    }

    @Override
    protected void fromDetail(TextDetail d) {
        // Only content is replaced here, with no 3000-character cap because setContent is
        // bypassed.
        content = d.content;
    }

    @Override
    protected TextDetail toDetail() {
        TextDetail d = new TextDetail();
        d.content = content;
        return d;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        // `content` must not be null. Longer than 3000 chars is cut to 3000, so a 3500-char string
        // keeps chars 0 to 2999.
        if (content.length() > 3000) {
            content = content.substring(0,3000);
        }
        this.content = content;
    }

    @Override
    public int getType() {
        return 256;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        content = source.readString();
        // The Parcel order differs from the Record order: content, alert int, then alert value. It
        // must match writeToParcel.
        int msgAlertInt = source.readInt();
        msgAlertType = msgAlertInt == -1 ? null : MsgAlertType.values()[msgAlertInt];
        msgAlertValue = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(msgAlertType == null ? -1 : (int)msgAlertType.getValue());
        dest.writeString(msgAlertValue);
    }

    public static final Parcelable.Creator<TextPayload> CREATOR = new Parcelable.Creator<TextPayload>() {
        @Override
        public TextPayload createFromParcel(Parcel source) {
            TextPayload result = new TextPayload();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public TextPayload[] newArray(int size) {
            return new TextPayload[size];
        }
    };

}
