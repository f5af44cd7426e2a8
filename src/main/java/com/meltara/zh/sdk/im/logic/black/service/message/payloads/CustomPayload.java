/*
 * Holds a custom notification message and converts it between three forms: the keyed record store
 * (writeTo/readFrom), the protocol CustomDetail (fromDetail/toDetail) and an Android Parcel
 * (writeToParcel/readFromParcel via CREATOR). Each conversion first passes the shared notify
 * fields to the matching ForNotify helper of the base class, then handles this class's own fields.
 * The record and parcel forms carry webHeight and tag, but the detail conversion does not, so
 * those two are neither set from nor copied into a CustomDetail.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.NotifyPayload;
import com.meltara.zh.sdk.im.protocol.message.model.CustomDetail;

public class CustomPayload extends NotifyPayload<CustomDetail> implements ICustomPayload {
    private String  summary;
    private int     displayType;
    private int     subType;
    private String  content;
    private String  extraInfo;
    private String  addition;
    private String  tag;
    private long    webHeight;

    public CustomPayload() {
        // Starts displayType at 0, the same value readFrom falls back to when slot 7 is absent.
        displayType = 0;
    }

    @Override
    public int getType() {
        return 272;
    }


    @Override
    public void writeTo(Record.RecordWriter writer) {
        // The same index array is passed to readFromForNotify, so the shared notify fields use the
        // same slots both ways; this class's own fields use slots 2 to 7, 9 and 10, none of which
        // are in that array.
        writeToForNotify(writer,new int[]{0,11,1});
        writer.putStr(2, summary);
        writer.putInt(3, subType);
        writer.putStr(4, content);
        writer.putStr(5, extraInfo);
        writer.putStr(6, addition);
        writer.putInt(7, displayType);
        writer.putLong(9, webHeight);
        writer.putStr(10,tag);
    }


    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // Absent slots fall back to defaults: subType to 1, unlike the 0 a new object holds, and
        // displayType and webHeight to 0. Always returns false.
        readFromForNotify(reader,new int[]{0,11,1});
        summary = reader.getStr(2);
        subType = reader.getInt(3, 1);
        content = reader.getStr(4);
        extraInfo = reader.getStr(5);
        addition = reader.getStr(6);
        displayType = reader.getInt(7, 0);
        webHeight = reader.getLong(9, 0);
        tag = reader.getStr(10);
        return false;
    }

    @Override
    protected void fromDetail(CustomDetail detail) {
        // Only summary, subType, content, extraInfo, addition and displayType come from the
        // detail; webHeight and tag keep whatever values this object already had.
        super.fromDetailForNotify(detail);
        this.summary = detail.summary;
        this.subType = detail.subType;
        this.content = detail.content;
        this.extraInfo = detail.extraInfo;
        this.addition = detail.addition;
        this.displayType = detail.displayType;
    }

    @Override
    protected CustomDetail toDetail() {
        CustomDetail detail = new CustomDetail();
        super.toDetailForNotify(detail);
        detail.summary = this.summary;
        detail.subType = this.subType;
        detail.content = this.content;
        detail.extraInfo = this.extraInfo;
        detail.addition = this.addition;
        detail.displayType = this.displayType;
        return detail;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public int getDisplayType() {
        return this.displayType;
    }

    @Override
    public long getWebHeight() {
        return webHeight;
    }

    public void setWebHeight(long webHeight) {
        this.webHeight = webHeight;
    }


    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    @Override
    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String getAddition() {
        return addition;
    }

    @Override
    public void setAddition(String addition) {
        this.addition = addition;
    }

    @Override
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel writes: notify fields, subType, content,
        // extraInfo, addition, webHeight, displayType, tag, jumpUrl, summary. Reordering only one
        // side shifts every later value into the wrong field.
        readFromParcelForNotify(in);
        this.subType = in.readInt();
        this.content = in.readString();
        this.extraInfo = in.readString();
        this.addition = in.readString();
        this.webHeight = in.readLong();
        this.displayType = in.readInt();
        this.tag = in.readString();
        // jumpUrl is inherited rather than declared here, yet this class reads and writes it
        // between tag and summary.
        this.jumpUrl = in.readString();
        this.summary = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelForNotify(dest);
        dest.writeInt(subType);
        dest.writeString(content);
        dest.writeString(extraInfo);
        dest.writeString(addition);
        dest.writeLong(webHeight);
        dest.writeInt(displayType);
        dest.writeString(tag);
        dest.writeString(this.jumpUrl);
        dest.writeString(summary);
    }

    public static final Parcelable.Creator<CustomPayload> CREATOR = new Parcelable.Creator<CustomPayload>() {
        @Override
        public CustomPayload createFromParcel(Parcel source) {
            // The parcel is read into a fresh object, so the displayType of 0 set by the
            // constructor is overwritten by the parcel value.
            CustomPayload payload = new CustomPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public CustomPayload[] newArray(int size) {
            return new CustomPayload[size];
        }
    };
}
