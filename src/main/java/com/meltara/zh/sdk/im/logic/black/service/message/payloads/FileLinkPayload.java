/*
 * Holds a link to a file as a title, url, numeric file type and size, and converts it between the
 * keyed record store (slots 0 to 3), the protocol FileLinkDetail and an Android Parcel. Each
 * conversion copies the same four fields, with detail.size standing for fileSize.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IFileLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.FileLinkDetail;

public class FileLinkPayload extends Payload<FileLinkDetail> implements IFileLinkPayload {
    private String  title;
    private String  url;
    private int     fileType;
    private long    fileSize;

    @Override
    public int getType() {
        // Each payload class returns its own fixed type code; 264 here differs from the 257, 270
        // and 272 used by the other payloads.
        return 264;
    }


    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, title);
        writer.putStr(1, url);
        writer.putInt(2, fileType);
        writer.putLong(3, fileSize);
    }


    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // Reads are keyed by slot, so reading fileType first changes nothing; a missing fileType
        // or fileSize becomes 0. Always returns false.
        fileType = reader.getInt(2, 0);
        title = reader.getStr(0);
        url = reader.getStr(1);
        fileSize = reader.getLong(3, 0);
        return false;
    }

    @Override
    protected void fromDetail(FileLinkDetail detail) {
        this.title = detail.title;
        this.url = detail.url;
        this.fileType = detail.fileType;
        this.fileSize = detail.size;
    }

    @Override
    protected FileLinkDetail toDetail() {
        // A new detail is built on every call, so later changes to it do not flow back into this
        // payload.
        FileLinkDetail detail = new FileLinkDetail();
        detail.title = this.title;
        detail.url = this.url;
        detail.fileType = this.fileType;
        detail.size = this.fileSize;
        return detail;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getFileType() {
        return fileType;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Unlike the keyed record, the parcel is positional: the order title, url, fileType,
        // fileSize must match writeToParcel exactly.
        this.title = in.readString();
        this.url = in.readString();
        this.fileType = in.readInt();
        this.fileSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(fileType);
        dest.writeLong(fileSize);
    }

    public static final Parcelable.Creator<FileLinkPayload> CREATOR = new Parcelable.Creator<FileLinkPayload>() {
        @Override
        public FileLinkPayload createFromParcel(Parcel source) {
            // Fields start at their Java defaults, so every value comes from readFromParcel.
            FileLinkPayload payload = new FileLinkPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public FileLinkPayload[] newArray(int size) {
            return new FileLinkPayload[size];
        }
    };
}
