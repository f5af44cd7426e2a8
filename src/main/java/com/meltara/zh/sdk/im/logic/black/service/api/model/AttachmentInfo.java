/*
 * Extends the attachment with local transfer state: a local path, a transferred byte count and a
 * status that starts as NEW in both constructors. Parcelling adds these three fields after the
 * seven inherited ones, while the inherited writeTo and readFrom leave them out of Records.
 * readOld reads a Record slot layout in which path and status sit among the base fields.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.model.IAttachment;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class AttachmentInfo extends Attachment implements IAttachment {

    /**
     * 文件本地路径
     */
    private String path;

    /**
     * 已传输大小
     */
    private long transferredSize;

    /**
     * 发送状态
     */
    private AttachmentStatus status;

    public AttachmentInfo() {
        status = AttachmentStatus.NEW;
    }

    /**
     * Takes every base field from the given attachment but resets status to NEW; path and
     * transferredSize keep their defaults of null and 0.
     */
    public AttachmentInfo(Attachment attach) {
        copy(attach);
        this.status = AttachmentStatus.NEW;
    }

    @Deprecated
    public boolean readOld(Record.RecordReader reader) throws MalformedRecordException {
        id = reader.getStr(0);
        type = reader.getInt(1, 0);
        name = reader.getStr(2);
        path = reader.getStr(3);
        size = reader.getLong(4, -1);
        status = AttachmentStatus.typeOfValue(reader.getByte(5, AttachmentStatus.NEW.value()));
        if (reader.getVersion() == 1) {
            fileId = reader.getStr(6);
            transferredSize = reader.getLong(7, 0);
        } else {
            return true;
        }
        return false;
    }

    @Darkness
    @Identity
    @Override
    public String getId() {
        return id;
    }

    @Darkness
    @Override
    public AttachmentStatus getStatus() {
        return status;
    }

    public void setStatus(AttachmentStatus status) {
        this.status = status;
    }

    @Darkness
    @Override
    public long getTransferredSize() {
        return transferredSize;
    }

    public void setTransferredSize(long progress) {
        this.transferredSize = progress;
    }

    @Darkness
    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Darkness
    @Override
    protected void readFromParcel(Parcel in) {
        // Must run first, because writeToParcel writes the inherited fields before path, status
        // and transferredSize.
        super.readFromParcel(in);
        path = in.readString();
        status = AttachmentStatus.typeOfValue(in.readInt());
        transferredSize = in.readLong();
    }

    public static final Parcelable.Creator<AttachmentInfo> CREATOR = new Parcelable.Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromParcel(Parcel source) {
            AttachmentInfo attach = new AttachmentInfo();
            attach.readFromParcel(source);
            return attach;
        }

        @Override
        public AttachmentInfo[] newArray(int size) {
            return new AttachmentInfo[size];
        }
    };

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
        // A null status is written as NEW's value, so the int slot is always written and the read
        // order stays aligned.
        dest.writeInt((status != null ? status : AttachmentStatus.NEW).value());
        dest.writeLong(transferredSize);
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Shows only fileId; for example, fileId "abc" prints AttFileId_abc.
        return "AttFileId_" + fileId;
    }
}
