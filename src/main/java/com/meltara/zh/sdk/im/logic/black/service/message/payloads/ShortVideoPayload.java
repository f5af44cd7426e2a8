/*
 * Holds a short-video message: a cover attachment and a video attachment, a duration, local video
 * and cover paths, a compress flag, and the inherited notification flag and text with a summary
 * and display type. The same state converts three ways: tagged Record fields through writeTo and
 * readFrom, a Parcel through writeToParcel and readFromParcel (CREATOR calls the latter), and a
 * CustomDetail whose content is a JSON ShortVideoBean through toDetail and fromDetail. Record and
 * Parcel carry every field, but the detail form carries only the notification fields, summary,
 * display type, attachment ids and URLs, and duration. So videoPath, coverPath and needCompress do
 * not survive a detail round trip.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IShortVideoPayload;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.message.NotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.model.ShortVideoBean;
import com.meltara.zh.sdk.im.protocol.message.model.CustomDetail;

public class ShortVideoPayload extends NotifyPayload<CustomDetail> implements IShortVideoPayload {

    /**
     * Starts at 0, and readFrom also falls back to 0 when tag 3 is missing.
     */
    private int displayType = 0;
    private String summary;
    private Attachment file; //视频封面
    private Attachment video; //视频
    private long duration;

    /**
     * videoPath and coverPath are set only through setVideoSrc and setCoverSrc, and travel in
     * Record and Parcel but never in the detail JSON.
     */
    private String videoPath;//视频
    private String coverPath;
    private boolean needCompress;//是否需要压缩


    @Override
    public void writeTo(Record.RecordWriter writer) {
        // The record is stamped version 1, and each field sits under a fixed tag from 0 to 9 that
        // readFrom reads back. Booleans are stored as a byte of 1 or 0.
        writer.setVersion(1);
        writer.putByte(0, (byte) (showNotification ? 1 : 0));
        writer.putStr(1, notification);
        writer.putStr(2, summary);
        writer.putInt(3, displayType);
        writer.putStr(4, videoPath);
        writer.putStr(5, coverPath);
        writer.putRecord(6, file);
        writer.putRecord(7, video);
        writer.putLong(8, duration);
        writer.putByte(9, (byte) (needCompress ? 1 : 0));
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // A missing byte defaults to 0, so only a stored 1 gives true.
        showNotification = reader.getByte(0, (byte) 0) == 1;
        notification = reader.getStr(1);
        summary = reader.getStr(2);
        displayType = reader.getInt(3, 0);
        videoPath = reader.getStr(4);
        coverPath = reader.getStr(5);
        // Each read replaces file and video with new Attachment objects filled from the nested
        // records under tags 6 and 7.
        file = new Attachment();
        file.readFrom(reader.getRecord(6));
        video = new Attachment();
        video.readFrom(reader.getRecord(7));
        duration = reader.getLong(8, 0L);
        needCompress = reader.getByte(9, (byte) 0) == 1;
        return false;
    }

    @Override
    protected void fromDetail(CustomDetail d) {
        // The notification fields, summary and display type are always copied. The media fields
        // change only when content is non-empty, so an empty content keeps the earlier file, video
        // and duration.
        showNotification = d.isNotify;
        notification = d.notifyContent;
        summary = d.summary;
        displayType = d.displayType;
        if (!TextUtils.isEmpty(d.content)) {
            // The bean's id and coverUrl go into the cover attachment, and its fileId and videoUrl
            // go into the video attachment. Both attachments are given type 6.
            ShortVideoBean shortVideoBean = GSON.fromJson(d.content, ShortVideoBean.class);
            file = new Attachment();
            file.setFileId(shortVideoBean.getId());
            file.setGatewayUrl(shortVideoBean.getCoverUrl());
            file.setType(6);
            video = new Attachment();
            video.setFileId(shortVideoBean.getFileId());
            video.setGatewayUrl(shortVideoBean.getVideoUrl());
            video.setType(6);
            duration = shortVideoBean.getDuration();
        }
    }

    @Override
    protected CustomDetail toDetail() {
        // The subType is fixed at 10 for this payload.
        CustomDetail d = new CustomDetail();
        d.isNotify = showNotification;
        d.notifyContent = notification;
        d.summary = summary;
        d.subType = 10;
        d.displayType = displayType;
        // The bean is always serialized. A null file or video only leaves its two bean fields
        // unset, so content is never null here.
        ShortVideoBean shortVideoBean = new ShortVideoBean();
        if (file != null) {
            shortVideoBean.setId(file.getFileId());
            shortVideoBean.setCoverUrl(file.getGatewayUrl());
        }
        if (video != null) {
            shortVideoBean.setFileId(video.getFileId());
            shortVideoBean.setVideoUrl(video.getGatewayUrl());
        }
        // The duration goes out as text, so 15000 becomes "15000" and 0 becomes "0".
        shortVideoBean.setDuration(String.valueOf(duration));
        d.content = GSON.toJson(shortVideoBean);
        return d;
    }

    @Override
    public int getType() {
        return 277;
    }

    @Override
    public void setNotification(String notification) {
        this.notification = notification;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Attachment getFile() {
        return file;
    }

    public void setFile(Attachment file) {
        this.file = file;
    }

    public Attachment getVideo() {
        return video;
    }

    public void setVideo(Attachment video) {
        this.video = video;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Reads must follow writeToParcel's order exactly: int, two strings, int, two strings, two
        // Parcelables, long, int. Any shift misreads every later field.
        showNotification = source.readInt() == 1;
        notification = source.readString();
        summary = source.readString();
        displayType = source.readInt();
        videoPath = source.readString();
        coverPath = source.readString();
        // Attachment's class loader is used to rebuild both attachments. An attachment written as
        // null comes back as null.
        ClassLoader cl = Attachment.class.getClassLoader();
        file = source.readParcelable(cl);
        video = source.readParcelable(cl);
        duration = source.readLong();
        needCompress = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showNotification ? 1 : 0);
        dest.writeString(notification);
        dest.writeString(summary);
        dest.writeInt(displayType);
        dest.writeString(videoPath);
        dest.writeString(coverPath);
        dest.writeParcelable(file, flags);
        dest.writeParcelable(video, flags);
        dest.writeLong(duration);
        dest.writeInt(needCompress ? 1 : 0);

    }

    public static final Parcelable.Creator<ShortVideoPayload> CREATOR = new Parcelable.Creator<ShortVideoPayload>() {
        @Override
        public ShortVideoPayload createFromParcel(Parcel source) {
            ShortVideoPayload result = new ShortVideoPayload();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public ShortVideoPayload[] newArray(int size) {
            return new ShortVideoPayload[size];
        }
    };

    public String getVideoPath() {
        return videoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }


    @Override
    public void setVideoSrc(String videoSrc) {
        videoPath = videoSrc;
    }

    @Override
    public void setCoverSrc(String coverSrc) {
        coverPath = coverSrc;
    }

    @Override
    public String getFileId() {
        // Returns the cover attachment's id, or null when no cover attachment is set.
        String result = null;
        if (file != null) {
            result = file.getId();
        }
        return result;
    }

    @Override
    public String getVideoId() {
        // Returns the video attachment's id, or null when no video attachment is set.
        String result = null;
        if (video != null) {
            result = video.getId();
        }
        return result;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean isNeedCompress() {
        return needCompress;
    }

    @Override
    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
