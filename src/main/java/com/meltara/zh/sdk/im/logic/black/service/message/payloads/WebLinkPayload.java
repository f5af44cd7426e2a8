/*
 * Carries a shared web link's title, URL, summary text, source label, local image path and
 * optional thumbnail Attachment, and converts them among the versioned Record store, the
 * WebLinkDetail protocol model and Android Parcels. Version-0 records are migrated on read: the
 * embedded thumbnail is copied into the attachment table under a newly generated id, which the
 * payload's Attachment also keeps. readFrom returns false for every version, including migrated
 * ones. The video-chat and vote checks are derived from the URL on each call rather than stored.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.constant.RealTimeUtil;
import com.meltara.zh.sdk.im.api.message.payloads.IWebLinkPayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.WebLinkDetail;

import java.io.File;

public class WebLinkPayload extends Payload<WebLinkDetail> implements IWebLinkPayload {

    private String title;
    private String url;
    private String content;
    private String from;
    /**
     * Thumbnail descriptor; null when the link has no image, and written at record tag 5 only when
     * present.
     */
    private Attachment image;
    private String imagePath;

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Version 1 marks tag 5 as a current-format Attachment; the tag order 0 to 5 must match
        // readFrom.
        writer.setVersion(1);
        writer.putStr(0, title);
        writer.putStr(1, url);
        writer.putStr(2, content);
        writer.putStr(3, from);
        writer.putStr(4, imagePath);

        if (image != null) {
            writer.putRecord(5, image);
        }
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        title = reader.getStr(0);
        url = reader.getStr(1);
        content = reader.getStr(2);
        from = reader.getStr(3);

        imagePath = reader.getStr(4);

        // Each branch reads the sub-record at tag 5 itself; versions other than 0 and 1 leave
        // image untouched.
        if (reader.getVersion() == 0) {
            // old format: migrate the stored attachment into the attachment table
            Record.RecordReader subReader = reader.getRecord(5);
            if (subReader != null) {
                image = new Attachment();

                AttachmentInfo attachmentInfo = new AttachmentInfo();
                attachmentInfo.readOld(subReader);

                // The old id moves to fileId on both objects and this new id replaces it, so the
                // payload's Attachment matches the migrated table row.
                String imageId = CinHelper.getHexUUID() + "_THUMB";

                attachmentInfo.setFileId(attachmentInfo.getId());
                image.setFileId(attachmentInfo.getId());
                attachmentInfo.setId(imageId);
                image.setId(imageId);
                image.setName(attachmentInfo.getName());
                image.setType(attachmentInfo.getType());
                image.setSize(attachmentInfo.getSize());

                // With a stored size of 500, a 500-byte file on disk gives TRANSFERRED with 500
                // transferred; any other length or a missing file gives FAILED with 0, and an
                // empty path keeps the status readOld produced.
                String path = attachmentInfo.getPath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        if (file.length() == attachmentInfo.getSize()) {
                            attachmentInfo.setStatus(AttachmentStatus.TRANSFERRED);
                            attachmentInfo.setTransferredSize(attachmentInfo.getSize());
                        } else {
                            attachmentInfo.setStatus(AttachmentStatus.FAILED);
                            attachmentInfo.setTransferredSize(0L);
                        }
                    } else {
                        attachmentInfo.setStatus(AttachmentStatus.FAILED);
                        attachmentInfo.setTransferredSize(0L);
                    }
                }
                // Runs once for each version-0 record that held a thumbnail.
                ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(attachmentInfo);
            }
        } else if (reader.getVersion() == 1) {
            Record.RecordReader subReader = reader.getRecord(5);
            if (subReader != null) {
                image = new Attachment();
                image.readFrom(subReader);
            }
        }
        // Returns false even after migrating a version-0 record.
        return false;
    }

    @Override
    protected void fromDetail(WebLinkDetail detail) {

        title = detail.title;
        url = detail.url;
        // The detail's shareContent and shareFrom map to content and from, and toDetail maps them
        // back.
        content = detail.shareContent;
        from = detail.shareFrom;

        // A null or empty imageId leaves image unchanged; otherwise a type-1 Attachment is built
        // with the file id and size, and no id or URLs are set on it here.
        if (!TextUtils.isEmpty(detail.imageId)) {
            image = new Attachment();
            image.setType(1);
            image.setFileId(detail.imageId);
            image.setSize(detail.size);
        }
    }

    @Override
    protected WebLinkDetail toDetail() {

        WebLinkDetail detail = new WebLinkDetail();
        detail.title = title;
        detail.url = url;
        detail.shareFrom = from;
        detail.shareContent = content;

        if (image != null) {
            // Image fields are copied only when both id and fileId are non-empty; otherwise the
            // detail goes out without them.
            if (!TextUtils.isEmpty(image.getId()) && !TextUtils.isEmpty(image.getFileId())) {
                detail.imageId = image.getFileId();
                detail.size = image.getSize();
                detail.preSignUrl = image.getPreSignUrl();
                detail.gatewayUrl = image.getGatewayUrl();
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
    public boolean isVideoChat() {
        // Both URL checks delegate to RealTimeUtil with the current url, so their results follow
        // any later setUrl.
        return RealTimeUtil.isVideoChat(url);
    }

    @Override
    public boolean isVoteAction() {
        return RealTimeUtil.isVoteAction(url);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getFrom() {
        return from;
    }

    /**
     * Returns null, not an empty string, when there is no image.
     */
    @Override
    public String getImageId() {
        if (image != null) {
            return image.getId();
        }
        return null;
    }

    @Override
    public int getType() {
        return 265;
    }

    public void setImage(Attachment image) {
        this.image = image;
    }

    public Attachment getImage() {
        return image;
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
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public void setSrc(String src) {
        imagePath = src;
    }

    public String getSrc() {
        return imagePath;
    }

    /**
     * Read order must mirror writeToParcel: five strings, then the image, which comes back null if
     * null was written.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        // 读取数据
        title = in.readString();
        url = in.readString();
        content = in.readString();
        from = in.readString();
        imagePath = in.readString();
        image = in.readParcelable(Attachment.class.getClassLoader());
    }

    /**
     * Creates an empty payload and fills it through readFromParcel.
     */
    public static final Parcelable.Creator<WebLinkPayload> CREATOR = new Parcelable.Creator<WebLinkPayload>() {
        @Override
        public WebLinkPayload createFromParcel(Parcel source) {
            WebLinkPayload payload = new WebLinkPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public WebLinkPayload[] newArray(int size) {
            return new WebLinkPayload[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 序列化数据
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(content);
        dest.writeString(from);
        dest.writeString(imagePath);
        dest.writeParcelable(image, flags);
    }
}
