/*
 * Carries a forwarded item from a public account, with an optional image attachment, and converts
 * it between four forms: the protocol ForwardDetail through fromDetail and toDetail, a versioned
 * Record through writeTo and readFrom, an Android Parcel, and copies made by setSrc from another
 * entity. Every path reads or writes the single image field, and toDetail includes the image only
 * when it has both an id and a file id. On version-0 records, readFrom rebuilds the image, stores
 * it as an AttachmentInfo through AttachmentService, and returns true; for every other version it
 * returns false.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicForwardPayload;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;
import com.meltara.zh.sdk.im.protocol.message.model.ForwardDetail;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import java.io.File;

public class PublicForwardPayload extends Payload<ForwardDetail> implements IPublicForwardPayload {
    private String title;
    private String url;
    private String description;
    private long publicId;
    private String publicName;
    private String imgTextId;
    private int imgTextType;
    private String publicMsgId;
    /**
     * Null when the item has no image; getImageId then returns null and toDetail sends no image
     * fields.
     */
    private Attachment image;

    public PublicForwardPayload() {}

    @Override
    public void writeTo(Record.RecordWriter out) {
        // Version 1 tells readFrom that field 9 holds an Attachment record, so the version-0
        // migration is skipped; the keys 0 to 9 here must match the ones readFrom uses.
        out.setVersion(1);
        out.putStr(0, title);
        out.putStr(1, url);
        out.putStr(2, description);
        out.putStr(3, publicName);
        out.putStr(4, imgTextId);
        out.putStr(5, publicMsgId);
        out.putStr(6, srcPath);
        out.putLong(7, publicId);
        out.putInt(8, imgTextType);
        // Field 9 is written only when there is an image, so readFrom finds no image record and a
        // fresh payload keeps image as null.
        if (image != null){
            out.putRecord(9, image);
        }
    }

    @Override
    public boolean readFrom(Record.RecordReader in) throws MalformedRecordException {
        title = in.getStr(0);
        url = in.getStr(1);
        description = in.getStr(2);
        publicName = in.getStr(3);
        imgTextId = in.getStr(4);
        publicMsgId = in.getStr(5);
        srcPath = in.getStr(6);
        // Absent numeric fields fall back to 0.
        publicId = in.getLong(7, 0);
        imgTextType = in.getInt(8, 0);
        // Becomes true only on the version-0 path, where the image is moved into the attachment
        // store.
        boolean ret = false;
        if (in.getVersion() == 0) {
            // Older records kept the image as an AttachmentInfo; move it into the attachment store
            ret = true;
            Record.RecordReader imageIn = in.getRecord(9);
            if (imageIn != null){
                image = new Attachment();
                AttachmentInfo attachment = new AttachmentInfo();
                attachment.readFrom(imageIn);
                // The old id is kept as the file id and both the stored info and the image get the
                // same new UUID-based id ending in "_THUMB", so the message's image and the stored
                // row stay linked under a fresh key.
                String newId = CinHelper.getHexUUID() + "_THUMB";
                attachment.setFileId(attachment.getId());
                attachment.setId(newId);
                image.setId(newId);
                image.setName(attachment.getName());
                image.setType(attachment.getType());
                image.setSize(attachment.getSize());
                // Status and transferred size are set only when a local path is recorded; with an
                // empty path the info is stored with the values it was read with.
                if (!TextUtils.isEmpty(attachment.getPath())) {
                    File file = new File(attachment.getPath());
                    if (file.exists()) {
                        // A type-5 image counts as transferred whenever its file exists; for other
                        // types the file length must equal the recorded size, e.g. size 2048 with
                        // a 1024-byte file gives FAILED and a transferred size of 0.
                        if (attachment.getType() == 5 || file.length() == attachment.getSize()) {
                            attachment.setStatus(AttachmentStatus.TRANSFERRED);
                            attachment.setTransferredSize(attachment.getSize());
                        } else {
                            attachment.setStatus(AttachmentStatus.FAILED);
                            ZLog.D("downloadfailed: " + attachment.getId() + "/path:" + attachment.getPath() + "/" + attachment.getFileId());
                            attachment.setTransferredSize(0);
                        }
                    } else {
                        attachment.setStatus(AttachmentStatus.FAILED);
                        ZLog.D("downloadfailed: " + attachment.getId() + "/path:" + attachment.getPath() + "/" + attachment.getFileId());
                        attachment.setTransferredSize(0);
                    }
                }
                // Every version-0 image record is written to the attachment store, whatever state
                // its path is in.
                ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(attachment);

            }
        }else if (in.getVersion() == 1){
            Record.RecordReader imageIn = in.getRecord(9);
            if (imageIn != null){
                image = new Attachment();
                image.readFrom(imageIn);
            }
        }
        return ret;
    }

    @Override
    protected void fromDetail(ForwardDetail detail) {
        title = detail.title;
        url = detail.url;
        description = detail.description;
        publicId = detail.platformId;
        publicName = detail.platformName;
        imgTextId = detail.imgTextId;
        imgTextType = detail.type;
        publicMsgId = detail.publicMessageId;
        // The CDN URL wins: if both it and imageId are set, the image becomes type 5 with the URL
        // as its file id and imageId is ignored; an imageId alone gives type 1. Neither branch
        // sets the attachment id.
        if (!TextUtils.isEmpty(detail.imgCDNUrl)) {
            image = new Attachment();
            image.setFileId(detail.imgCDNUrl);
            image.setType(5);
            image.setSize(detail.imageSize);
        }else if (!TextUtils.isEmpty(detail.imageId)) {
            image = new Attachment();
            image.setFileId(detail.imageId);
            image.setType(1);
            image.setSize(detail.imageSize);
        }
    }

    @Override
    protected ForwardDetail toDetail() {
        ForwardDetail detail = new ForwardDetail();
        detail.title = title;
        detail.url = url;
        detail.description = description;
        detail.platformId = publicId;
        detail.platformName = publicName;
        detail.imgTextId = imgTextId;
        detail.type = imgTextType;
        detail.publicMessageId = publicMsgId;
        // An image with an empty id or file id is dropped from the detail. Type 5 goes back out as
        // imgCDNUrl and any other type as imageId, which mirrors fromDetail.
        if (image != null && !TextUtils.isEmpty(image.getId()) && !TextUtils.isEmpty(image.getFileId())) {
            detail.imageSize = image.getSize();
            if (image.getType() == 5){
                detail.imgCDNUrl = image.getFileId();
            }else {
                detail.imageId = image.getFileId();
            }

        }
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
    public String getDescription() {
        return description;
    }

    @Override
    public long getPublicId() {
        return publicId;
    }

    @Override
    public String getPublicName() {
        return publicName;
    }

    @Override
    public String getImgTextId() {
        return imgTextId;
    }

    @Override
    public int getImgTextType() {
        return imgTextType;
    }

    @Override
    public String getPublicMsgId() {
        return publicMsgId;
    }

    public Attachment getImage() {
        return image;
    }

    @Override
    public String getImageId() {
        return image != null ? image.getId() : null;
    }

    @Override
    public void setSrc(IImageTextEntity imageTextEntity, IPublic iPublic) {
        // The cast requires the concrete ImageTextEntity, and entity.getImage() must be non-null
        // because it is dereferenced below.
        ImageTextEntity entity = (ImageTextEntity) imageTextEntity;
        title = entity.getTitle();
        url = entity.getUrl();
        description = entity.getDescription();
        publicId = iPublic.getId();
        publicName = iPublic.getName();
        imgTextId = entity.getImgTextId();
        imgTextType = entity.getImgTextType();
        publicMsgId = entity.getPublicMsgId();
        Attachment attachment = new Attachment();
        // A fresh local id ending in "_THUMB" keeps this image separate from the source's; only
        // the file id, size and name are copied.
        attachment.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_THUMB"));
        attachment.setFileId(entity.getImage().getFileId());
        attachment.setSize(entity.getImage().getSize());
        attachment.setName(entity.getImage().getName());
        // The type is forced to 1 whatever the source had, so toDetail will send this image as
        // imageId and never as imgCDNUrl.
        attachment.setType(1);
        image = attachment;
    }
    @Override
    public void setSrc(IPublicForwardPayload imageTextEntity) {
        title = imageTextEntity.getTitle();
        url = imageTextEntity.getUrl();
        description = imageTextEntity.getDescription();
        publicId = imageTextEntity.getPublicId();
        publicName = imageTextEntity.getPublicName();
        imgTextId = imageTextEntity.getImgTextId();
        imgTextType = imageTextEntity.getImgTextType();
        publicMsgId = imageTextEntity.getPublicMsgId();
        // The argument must be a PublicForwardPayload whose getImage() is non-null, since the
        // image is dereferenced right after.
        PublicForwardPayload imageTextForwardMsg = (PublicForwardPayload) imageTextEntity;
        Attachment attachment = new Attachment();
        attachment.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_THUMB"));
        attachment.setFileId(imageTextForwardMsg.getImage().getFileId());
        attachment.setSize(imageTextForwardMsg.getImage().getSize());
        attachment.setName(imageTextForwardMsg.getImage().getName());
        // Even a type-5 source image becomes type 1 here, so it is forwarded through imageId.
        attachment.setType(1);
        image = attachment;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPublicId(long publicId) {
        this.publicId = publicId;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public void setImgTextId(String imgTextId) {
        this.imgTextId = imgTextId;
    }

    public void setImgTextType(int imgTextType) {
        this.imgTextType = imgTextType;
    }

    public void setPublicMsgId(String publicMsgId) {
        this.publicMsgId = publicMsgId;
    }

    public void setImage(Attachment image) {
        this.image = image;
    }

    @Override
    public int getType() {
        return 268;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        title = source.readString();
        url = source.readString();
        description = source.readString();
        publicId = source.readLong();
        publicName = source.readString();
        imgTextId = source.readString();
        imgTextType = source.readInt();
        publicMsgId = source.readString();
        // The Attachment class loader is needed to recreate the image; a null image written by
        // writeToParcel reads back as null.
        image = source.readParcelable(Attachment.class.getClassLoader());
        srcPath = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeLong(publicId);
        dest.writeString(publicName);
        dest.writeString(imgTextId);
        dest.writeInt(imgTextType);
        dest.writeString(publicMsgId);
        dest.writeParcelable(image, flags);
        dest.writeString(srcPath);
    }

    /**
     * Builds an empty payload and fills it through readFromParcel, so both sides rely on one field
     * order.
     */
    public static final Parcelable.Creator<PublicForwardPayload> CREATOR = new Parcelable.Creator<PublicForwardPayload>() {
        @Override
        public PublicForwardPayload createFromParcel(Parcel source) {
            PublicForwardPayload payload = new PublicForwardPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public PublicForwardPayload[] newArray(int size) {
            return new PublicForwardPayload[size];
        }
    };

    /**
     * Stored in record field 6 and at the end of the parcel; the detail conversions and setSrc do
     * not touch it.
     */
    private String srcPath;
    
    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }
}
