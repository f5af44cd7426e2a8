/*
 * Holds an image message as up to three attachments (thumbnail, display file and original), plus a
 * local source path and an isOrigin flag. writeTo always stores the version-1 record layout.
 * readFrom also accepts the legacy version-0 layout: it rebuilds attachments from old attachment
 * info, gives them new local ids, checks any local file on disk, and inserts the rebuilt infos
 * into AttachmentService in one batch. fromDetail and toDetail map the attachments to and from the
 * flat ImageDetail fields. The parcel form carries the attachments as nested Parcelables.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.payloads.IImagePayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.ImageDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePayload extends Payload<ImageDetail> implements IImagePayload {

    private Attachment thumb;
    private Attachment file;
    private Attachment origin;
    private String     srcPath;
    private boolean   isOrigin;

    @Override
    public int getType() {
        return 257;
    }


    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Tagging every write as version 1 means a record, once rewritten, is read back by the
        // version-1 branch of readFrom and never by the legacy conversion. Null attachments and a
        // null srcPath leave their slots empty, while isOrigin is always written as byte 1 or 0.
        writer.setVersion(1);
        if(thumb != null) {
            writer.putRecord(0, thumb);
        }
        if(file != null) {
            writer.putRecord(1, file);
        }
        if(origin != null) {
            writer.putRecord(2, origin);
        }
        if(srcPath != null) {
            writer.putStr(3, srcPath);
        }
        if(isOrigin) {
            writer.putByte(4, (byte)1);
        } else {
            writer.putByte(4, (byte)0);
        }
    }


    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // Returns true only when the version-0 branch ran and inserted its attachment infos.
        // Version 1 returns false, and any other version reads no attachments but still reads
        // slots 3 and 4.
        int version = reader.getVersion();
        boolean hasInsertAtt = false;
        if(version == 0) {
            List<AttachmentInfo> infos = new ArrayList<>();
            Record.RecordReader subReader = reader.getRecord(0);
            if(subReader != null) {
                thumb = new Attachment();
                AttachmentInfo info = new AttachmentInfo();
                info.readOld(subReader);
                // The legacy id becomes the server fileId, and a new local id is made from a hex
                // UUID plus a suffix naming the role (_THUMB, _IMAGE, _SRCIMAGE). That id is set
                // on both the Attachment and the info so the two stay linked.
                String id = CinHelper.getHexUUID() + "_THUMB";
                thumb.setId(id);
                thumb.setSize(info.getSize());
                thumb.setName(info.getName());
                thumb.setType(info.getType());
                thumb.setFileId(info.getId());
                info.setFileId(info.getId());
                info.setId(id);
                // Status is settled before insertion so the stored info reflects whether the file
                // is already complete on disk.
                setCompatSize(info);
                infos.add(info);
            }
            subReader = reader.getRecord(1);
            if(subReader != null) {
                file = new Attachment();
                AttachmentInfo info = new AttachmentInfo();
                info.readOld(subReader);
                String id = CinHelper.getHexUUID() + "_IMAGE";
                info.setFileId(info.getId());
                file.setFileId(info.getId());
                info.setId(id);
                file.setId(id);
                file.setName(info.getName());
                file.setSize(info.getSize());
                file.setType(info.getType());
                setCompatSize(info);
                infos.add(info);
            }
            subReader = reader.getRecord(2);
            if(subReader != null) {
                origin = new Attachment();
                AttachmentInfo info = new AttachmentInfo();
                info.readOld(subReader);
                String id = CinHelper.getHexUUID() + "_SRCIMAGE";
                info.setFileId(info.getId());
                origin.setFileId(info.getId());
                info.setId(id);
                origin.setId(id);
                origin.setType(info.getType());
                origin.setName(info.getName());
                origin.setSize(info.getSize());
                setCompatSize(info);
                infos.add(info);
            }
            // Runs even when no slot held a record, passing an empty list. Because this happens
            // inside readFrom, reading a version-0 record writes to attachment storage as a side
            // effect.
            ZHClientBlack.service(AttachmentService.class).insertBatchAttachment(infos);
            hasInsertAtt = true;
        } else if(version == 1) {
            Record.RecordReader subReader = reader.getRecord(0);
            if(subReader != null) {
                thumb = new Attachment();
                thumb.readFrom(subReader);
            }
            subReader = reader.getRecord(1);
            if(subReader != null) {
                file = new Attachment();
                file.readFrom(subReader);
            }
            subReader = reader.getRecord(2);
            if(subReader != null) {
                origin = new Attachment();
                origin.readFrom(subReader);
            }
        }
        srcPath = reader.getStr(3);
        byte byte4 = reader.getByte(4, (byte)0);
        // Only a stored byte of exactly 1 gives true; an absent slot defaults to 0 and so gives
        // false.
        isOrigin = byte4 == 1 ? true : false;
        return hasInsertAtt;
    }

    /**
     * Sets transfer state from the local file at info's path. A file whose length equals the
     * recorded size becomes TRANSFERRED with that size transferred, e.g. 2048 bytes on disk
     * against size 2048. A mismatch such as 1000 against 2048, or a missing file, becomes FAILED
     * with 0 transferred. An empty or null path leaves status and transferred size untouched.
     */
    private void setCompatSize(AttachmentInfo info) {
        String path = info.getPath();
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(file.exists()) {
                if(file.length() == info.getSize()) {
                    info.setStatus(AttachmentStatus.TRANSFERRED);
                    info.setTransferredSize(info.getSize());
                } else {
                    info.setStatus(AttachmentStatus.FAILED);
                    info.setTransferredSize(0);
                }
            } else {
                info.setStatus(AttachmentStatus.FAILED);
                info.setTransferredSize(0);
            }
        }
    }

    @Override
    protected void fromDetail(ImageDetail detail) {
        // Each attachment is created only when its id in the detail is non-empty; otherwise the
        // existing field, possibly null, is kept. None of them gets a local id here, only a
        // fileId.
        if(!TextUtils.isEmpty(detail.thumbId)) {
            thumb = new Attachment();
            thumb.setFileId(detail.thumbId);
            thumb.setSize(detail.thumbSize);
            thumb.setType(1);
            thumb.setGatewayUrl(detail.thumbGatewayUrl);
            thumb.setPreSignUrl(detail.thumbPreSignUrl);
        }

        if(!TextUtils.isEmpty(detail.fileId)) {
            file = new Attachment();
            file.setFileId(detail.fileId);
            file.setName(detail.name);
            file.setSize(detail.fileSize);
            // 4 marks an animated gif, 1 a plain image
            if(!TextUtils.isEmpty(detail.name) && detail.name.toLowerCase().endsWith(".gif")) {
                file.setType(4);
            } else {
                file.setType(1);
            }
            file.setGatewayUrl(detail.fileGatewayUrl);
            file.setPreSignUrl(detail.filePreSignUrl);
        }

        if(!TextUtils.isEmpty(detail.originId)) {
            // isOrigin is set true when an origin id is present but is never cleared here, so a
            // detail without one leaves an earlier true in place.
            isOrigin = true;
            origin = new Attachment();
            origin.setFileId(detail.originId);
            origin.setSize(detail.originSize);
            origin.setType(1);
            origin.setGatewayUrl(detail.originGatewayUrl);
            origin.setPreSignUrl(detail.originPreSignUrl);
        }
    }

    @Override
    protected ImageDetail toDetail() {
        // Only the display file's name is carried, since ImageDetail has no thumbnail or original
        // name. Detail fields for a null attachment keep their defaults.
        ImageDetail detail = new ImageDetail();
        if(thumb != null) {
            detail.thumbId = thumb.getFileId();
            detail.thumbSize = thumb.getSize();
            detail.thumbGatewayUrl = thumb.getGatewayUrl();
            detail.thumbPreSignUrl = thumb.getPreSignUrl();
        }
        if(file != null) {
            detail.fileId = file.getFileId();
            detail.fileSize = file.getSize();
            detail.name = file.getName();
            detail.fileGatewayUrl = file.getGatewayUrl();
            detail.filePreSignUrl = file.getPreSignUrl();
        }
        if(origin != null) {
            detail.originId = origin.getFileId();
            detail.originSize = origin.getSize();
            detail.originGatewayUrl = origin.getGatewayUrl();
            detail.originPreSignUrl = origin.getPreSignUrl();
        }
        return detail;
    }

    /**
     * Returns the local id, not the server fileId; for attachments built by fromDetail this is
     * whatever getId returns when no id was set.
     */
    @Override
    public String getThumbId() {
        if(thumb != null) {
            return thumb.getId();
        }
        return null;
    }

    @Override
    public String getFileId() {
        if(file != null) {
            return file.getId();
        }
        return null;
    }

    @Override
    public String getOriginId() {
        if(origin != null) {
            return origin.getId();
        }
        return null;
    }

    public Attachment getThumb() {
        return thumb;
    }

    public void setThumb(Attachment thumb) {
        this.thumb = thumb;
    }

    public Attachment getFile() {
        return file;
    }

    public void setFile(Attachment file) {
        this.file = file;
    }

    public Attachment getOrigin() {
        return origin;
    }

    public void setOrigin(Attachment origin) {
        this.origin = origin;
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public String getSrcPath() {
        return srcPath;
    }

    @Override
    public void setSrc(String srcPath, boolean isOrigin) {
        this.srcPath = srcPath;
        this.isOrigin = isOrigin;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Attachment's class loader lets readParcelable rebuild the nested attachments; each may
        // come back null, matching writeParcelable given a null value.
        ClassLoader classLoader = Attachment.class.getClassLoader();
        // Order must match writeToParcel: thumb, file, origin, srcPath, then isOrigin as an int 1
        // or 0.
        this.thumb = in.readParcelable(classLoader);
        this.file = in.readParcelable(classLoader);
        this.origin = in.readParcelable(classLoader);
        this.srcPath = in.readString();
        this.isOrigin = in.readInt() == 1 ? true : false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thumb, flags);
        dest.writeParcelable(file, flags);
        dest.writeParcelable(origin, flags);
        dest.writeString(srcPath);
        dest.writeInt(isOrigin ? 1 : 0);
    }

    public static final Parcelable.Creator<ImagePayload> CREATOR = new Parcelable.Creator<ImagePayload>() {
        @Override
        public ImagePayload createFromParcel(Parcel source) {
            ImagePayload payload = new ImagePayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public ImagePayload[] newArray(int size) {
            return new ImagePayload[size];
        }
    };
}
