/*
 * Holds an external message made of a title, content, two numeric codes (msgType, msgFrom), two
 * strings (msgParam, msgHandle) and a url, and converts it between the keyed record store, the
 * protocol ExternalDetail and an Android Parcel. It has no base-class notify fields to pass along,
 * so each conversion touches only these seven fields. Record slots 0 to 6 and the parcel both
 * follow the order in which the fields are declared.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IExternalPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.ExternalDetail;

public class ExternalPayload extends Payload<ExternalDetail> implements IExternalPayload {
    private String  title;
    private String  content;
    private long    msgType;
    private long    msgFrom;
    private String  msgParam;
    private String  msgHandle;
    private String  url;

    @Override
    public int getType() {
        return 270;
    }


    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Slots 0 to 6 map one to one onto the fields; readFrom must use the same slot numbers.
        writer.putStr(0, title);
        writer.putStr(1, content);
        writer.putLong(2, msgType);
        writer.putLong(3, msgFrom);
        writer.putStr(4, msgParam);
        writer.putStr(5, msgHandle);
        writer.putStr(6, url);
    }


    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // Missing msgType and msgFrom slots read as 0; the strings take whatever getStr returns
        // for an absent slot. Always returns false.
        title = reader.getStr(0);
        content = reader.getStr(1);
        msgType = reader.getLong(2, 0);
        msgFrom = reader.getLong(3, 0);
        msgParam = reader.getStr(4);
        msgHandle = reader.getStr(5);
        url = reader.getStr(6);
        return false;
    }

    @Override
    protected void fromDetail(ExternalDetail detail) {
        // The detail names the values externalType, externalFrom, externalParam and
        // externalHandle; they land in msgType, msgFrom, msgParam and msgHandle, and toDetail maps
        // them back the same way.
        this.title = detail.title;
        this.content = detail.content;
        this.msgType = detail.externalType;
        this.msgFrom = detail.externalFrom;
        this.msgParam = detail.externalParam;
        this.msgHandle = detail.externalHandle;
        this.url = detail.url;
    }

    @Override
    protected ExternalDetail toDetail() {
        ExternalDetail detail = new ExternalDetail();
        detail.title = this.title;
        detail.content = this.content;
        detail.externalType = this.msgType;
        detail.externalFrom = this.msgFrom;
        detail.externalParam = this.msgParam;
        detail.externalHandle = this.msgHandle;
        detail.url = this.url;
        return detail;
    }


    @Override
    public long getMsgFrom() {
        return msgFrom;
    }

    @Override
    public String getMsgParam() {
        return msgParam;
    }

    @Override
    public String getMsgHandle() {
        return msgHandle;
    }

    @Override
    public long getMsgType() {
        return msgType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Takes an int and widens it into the long field, as setMsgType does too, so values beyond the
     * int range reach these fields only through readFrom, fromDetail or a parcel.
     */
    public void setMsgFrom(int msgFrom) {
        this.msgFrom = msgFrom;
    }

    public void setMsgParam(String msgParam) {
        this.msgParam = msgParam;
    }

    public void setMsgHandle(String msgHandle) {
        this.msgHandle = msgHandle;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must read in the order writeToParcel writes: title, content, msgType, msgFrom, msgParam,
        // msgHandle, url. The two longs sit between strings, so a mismatch misreads the bytes
        // themselves, not just which field gets them.
        this.title = in.readString();
        this.content = in.readString();
        this.msgType = in.readLong();
        this.msgFrom = in.readLong();
        this.msgParam = in.readString();
        this.msgHandle = in.readString();
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(msgType);
        dest.writeLong(msgFrom);
        dest.writeString(msgParam);
        dest.writeString(msgHandle);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<ExternalPayload> CREATOR = new Parcelable.Creator<ExternalPayload>() {
        @Override
        public ExternalPayload createFromParcel(Parcel source) {
            // Fields start unset, so every value comes from readFromParcel.
            ExternalPayload payload = new ExternalPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public ExternalPayload[] newArray(int size) {
            return new ExternalPayload[size];
        }
    };
}
