/*
 * Holds one article of an image-text message (title, link, description, time, ids, community title
 * and icon URL, a main image and a push image) and converts it between two forms. writeTo and
 * readFrom store it as a versioned Record. When reading a version-0 record, readFrom also rebuilds
 * the image attachment and registers it with AttachmentService. writeToParcel and readFromParcel,
 * reached through CREATOR, copy the state across an Android Parcel and must agree on field order.
 * ImageTextPayload.fromDetail fills the fields through the setters.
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
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;

import java.io.File;

/**
 * 图文消息实体
 */
public class ImageTextEntity implements IImageTextEntity, Record.Recordable {
    /**标题*/
    private String title;

    /**url链接*/
    private String url;

    /**描述*/
    private String description;

    /**时间*/
    private long dateTime;

    /**模态*/
    private int model;

    /**图文消息标识符id*/
    private String imgTextId;

    /**消息类别*/
    private int imgTextType;

    /**消息id*/
    private String publicMsgId;

    /**图像*/
    private Attachment image;

    /**
     * Community title and icon URL sit in record slots 9 and 10; in the Parcel they are written
     * icon URL first, then title.
     */
    private String communityTitle;
    private String communityIconUrl;

    /**
     * Push image attachment; it travels through the Parcel and is exposed by getPushImgId.
     */
    private Attachment pushImage;

    /**
     * Always writes version 1, with one slot per field from 0 to 10. Slot 8 is skipped when image
     * is null, which readFrom then sees as a null sub-record.
     */
    @Override
    public void writeTo(Record.RecordWriter recordWriter) {
        recordWriter.setVersion(1);
        recordWriter.putStr(0, title);
        recordWriter.putStr(1, url);
        recordWriter.putStr(2, description);
        recordWriter.putLong(3, dateTime);
        recordWriter.putInt(4, model);
        recordWriter.putStr(5,imgTextId);
        recordWriter.putInt(6, imgTextType);
        recordWriter.putStr(7, publicMsgId);
        if (image != null){
            recordWriter.putRecord(8,image);
        }
        recordWriter.putStr(9,communityTitle);
        recordWriter.putStr(10,communityIconUrl);
    }

    /**
     * Reads the slots written by writeTo, with numeric fields defaulting to 0, then rebuilds image
     * according to the record version. Returns true only for a version-0 record, whose image is
     * stored in the older AttachmentInfo layout; writeTo never produces that version.
     */
    @Override
    public boolean readFrom(Record.RecordReader recordReader) throws MalformedRecordException {
        boolean needUpdate = false;
        title = recordReader.getStr(0);
        url = recordReader.getStr(1);
        description = recordReader.getStr(2);
        dateTime = recordReader.getLong(3, 0);
        model = recordReader.getInt(4, 0);
        imgTextId = recordReader.getStr(5);
        imgTextType = recordReader.getInt(6, 0);
        publicMsgId = recordReader.getStr(7);
        // The image sub-record is fetched before the version check because how it is parsed
        // depends on the version.
        Record.RecordReader rr = recordReader.getRecord(8);
        communityTitle = recordReader.getStr(9);
        communityIconUrl = recordReader.getStr(10);
        if(recordReader.getVersion() == 0){
            if(rr != null){
                image = new Attachment();
                AttachmentInfo oldinfo = new AttachmentInfo();
                oldinfo.readOld(rr);
                // The migrated image gets a fresh id (the hex UUID followed by _THUMB) and the old
                // id moves into fileId. For example, an old id abc becomes fileId abc, and both
                // oldinfo and image take the new id, so the saved info and the attachment share
                // it.
                String oldinfoid = CinHelper.getHexUUID()+"_THUMB";
                oldinfo.setFileId(oldinfo.getId());
                image.setFileId(oldinfo.getId());
                oldinfo.setId(oldinfoid);
                image.setId(oldinfoid);
                image.setName(oldinfo.getName());
                image.setType(oldinfo.getType());
                image.setSize(oldinfo.getSize());
                String path = oldinfo.getPath();
                // With an empty path the status stays as readOld left it; only a non-empty path is
                // checked on disk.
                if(!TextUtils.isEmpty(path)){
                    File file = new File(path);
                    if(file.exists()){
                        // A type 5 attachment counts as transferred whenever its file exists.
                        // Other types also need the file length to equal the recorded size; for
                        // example, 2048 bytes on disk against a size of 4096 marks it FAILED with
                        // transferred size 0.
                        if(oldinfo.getType() == 5 || file.length()==oldinfo.getSize()){
                            oldinfo.setStatus(AttachmentStatus.TRANSFERRED);
                            oldinfo.setTransferredSize(oldinfo.getSize());
                        }else{
                            oldinfo.setStatus(AttachmentStatus.FAILED);
                            ZLog.D("downloadfailed: "+oldinfo.getId()+"/path:"+oldinfo.getPath()+"/"+oldinfo.getFileId());
                            oldinfo.setTransferredSize(0);
                        }
                    }else{
                        oldinfo.setStatus(AttachmentStatus.FAILED);
                        ZLog.D("downloadfailed: "+oldinfo.getId()+"/path:"+oldinfo.getPath()+"/"+oldinfo.getFileId());
                        oldinfo.setTransferredSize(0);
                    }
                }
                // Saving the rebuilt AttachmentInfo makes the stored attachment carry the same new
                // id that image now refers to.
                AttachmentService service = ZHClientBlack.service(AttachmentService.class);
                service.insertOrReplaceAttachment(oldinfo);
            }
            // Set even without an image sub-record, so every version-0 record reports true.
            needUpdate = true;
        }else if(recordReader.getVersion() == 1){
            // Version 1 stores Attachment in its own record format, so it parses itself; for any
            // other version image is not touched.
            if(rr != null){
                image = new Attachment();
                image.readFrom(rr);
            }
        }

        return needUpdate;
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
    public long getDateTime() {
        return dateTime;
    }

    @Override
    public int getModel() {
        return model;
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

    /**
     * Null when there is no image; after a version-0 migration this is the _THUMB id, not the file
     * id.
     */
    @Override
    public String getImageId() {
        return image!=null? image.getId() : null;
    }

    @Override
    public String getCommunityTitle() {
        return communityTitle;
    }

    @Override
    public String getCommunityIconUrl() {
        return communityIconUrl;
    }

    @Override
    public String getPushImgId() {
        return pushImage!=null? pushImage.getId() : null;
    }

    public void setCommunityTitle(String communityTitle) {
        this.communityTitle = communityTitle;
    }

    public void setCommunityIconUrl(String communityIconUrl) {
        this.communityIconUrl = communityIconUrl;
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

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setModel(int model) {
        this.model = model;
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

    public void setImage(Attachment image){
        this.image = image;
    }

    public void setPushImage(Attachment pushImage) {
        this.pushImage = pushImage;
    }

    public Attachment getImage() {
        return image;
    }

    public Attachment getPushImage() {
        return pushImage;
    }

    /**
     * Must read in exactly the order writeToParcel writes, including icon URL before title;
     * swapping any two reads shifts every later field.
     */
    public void readFromParcel(Parcel parcel){
        title = parcel.readString();
        url = parcel.readString();
        description = parcel.readString();
        dateTime = parcel.readLong();
        model = parcel.readInt();
        imgTextId = parcel.readString();
        imgTextType = parcel.readInt();
        publicMsgId = parcel.readString();
        // Attachments are nested Parcelables and may be null; Attachment's class loader is passed
        // so they can be recreated.
        image = parcel.readParcelable(Attachment.class.getClassLoader());
        communityIconUrl = parcel.readString();
        communityTitle = parcel.readString();
        pushImage = parcel.readParcelable(Attachment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeLong(dateTime);
        dest.writeInt(model);
        dest.writeString(imgTextId);
        dest.writeInt(imgTextType);
        dest.writeString(publicMsgId);
        dest.writeParcelable(image, flags);
        dest.writeString(communityIconUrl);
        dest.writeString(communityTitle);
        dest.writeParcelable(pushImage, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates an empty entity and fills it through readFromParcel, so the parcel layout lives only
     * in the two parcel methods.
     */
    public static final Parcelable.Creator<ImageTextEntity> CREATOR = new Parcelable.Creator<ImageTextEntity>() {
        @Override
        public ImageTextEntity createFromParcel(Parcel in) {
            ImageTextEntity impl = new ImageTextEntity();
            impl.readFromParcel(in);
            return impl;
        }

        @Override
        public ImageTextEntity[] newArray(int size) {
            return new ImageTextEntity[size];
        }
    };
}
