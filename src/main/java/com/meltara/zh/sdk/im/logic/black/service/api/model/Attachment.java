/*
 * Describes a file attachment (ids, type, name, size and two URLs) and gives it two serialized
 * forms. One is a versioned Record, written by writeTo and read by readFrom. The other is an
 * Android Parcel, written by writeToParcel and read back through CREATOR and readFromParcel. Both
 * forms carry the same seven fields: Records by numbered slot, Parcels by position. Equality and
 * hashing look only at id.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.model.IBaseAttach;

public class Attachment implements IBaseAttach, Record.Recordable {

    /**
     * 文件 ID
     */
    protected String id;
    /**
     * 文件 FILEID
     */
    protected String fileId;
    /**
     * 文件的大小
     */
    protected long size = -1;
    /**
     * 类型
     */
    protected int type;
    /**
     * 文件名
     */
    protected String name;

    //预签名url
    private String preSignUrl;
    //网关url
    private String gatewayUrl;

    public Attachment() {

    }

    /**
     * Overwrites all seven fields from the given attachment; a null argument throws
     * NullPointerException at the first getter call.
     */
    public void copy(Attachment attachment){
        this.id = attachment.getId();
        this.fileId = attachment.getFileId();
        this.size = attachment.getSize();
        this.type = attachment.getType();
        this.name = attachment.getName();
        this.preSignUrl = attachment.getPreSignUrl();
        this.gatewayUrl = attachment.getGatewayUrl();
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Slots 5 and 6 exist only in version 2 records, and readFrom reads them only when it sees
        // that version, so the version number and slot numbers here must change together with
        // readFrom.
        writer.setVersion(2);//写入的顺序需要和readFrom的顺序一致
        writer.putStr(0, id);
        writer.putInt(1, type);
        writer.putStr(2, name);
        writer.putLong(3, size);
        writer.putStr(4, fileId);
        writer.putStr(5, preSignUrl);
        writer.putStr(6, gatewayUrl);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        id = reader.getStr(0);
        type = reader.getInt(1, 0);
        name = reader.getStr(2);
        // A missing slot 3 gives -1, the same value a new instance starts with; a missing type
        // slot gives 0.
        size = reader.getLong(3, -1);
        fileId = reader.getStr(4);
        // Records of any other version leave preSignUrl and gatewayUrl as they were, which is null
        // on a fresh instance.
        if (reader.getVersion() == 2) {
            preSignUrl = reader.getStr(5);
            gatewayUrl = reader.getStr(6);
        }
        return true;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }


    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getPreSignUrl() {
        return preSignUrl;
    }

    public void setPreSignUrl(String preSignUrl) {
        this.preSignUrl = preSignUrl;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes. AttachmentInfo reads its own fields right
     * after these seven, so adding or reordering a field here shifts everything it reads.
     */
    protected void readFromParcel(Parcel in) {
        id = in.readString();
        type = in.readInt();
        name = in.readString();
        size = in.readLong();
        fileId = in.readString();
        preSignUrl = in.readString();
        gatewayUrl = in.readString();
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            Attachment attach = new Attachment();
            attach.readFromParcel(source);
            return attach;
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(fileId);
        dest.writeString(preSignUrl);
        dest.writeString(gatewayUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: two instances whose ids are both null are equal and both
        // hash to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // An AttachmentInfo also passes this instanceof test, so it equals a plain Attachment with
        // the same id.
        if (o instanceof Attachment) {
            Attachment attach = (Attachment) o;
            return id == null ? attach.getId() == null : id.equals(attach.getId());
        }
        return false;
    }
}
