/*
 * Holds a voice message's playback rate, duration, listened flag, local file path and an optional
 * audio Attachment, and moves that state among three forms: the versioned Record used for storage,
 * the VoiceDetail protocol model and an Android Parcel. readFrom accepts record versions 0 and 1.
 * For version 0 it builds a new attachment-table row from the embedded record, links it to the
 * payload by a fresh id, and returns true, which the version-1 path never does. writeTo always
 * stamps version 1, so data it writes is read back through the version-1 branch.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.payloads.IVoicePayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.VoiceDetail;

import java.io.File;

public class VoicePayload extends Payload<VoiceDetail> implements IVoicePayload {

    /**
     * Audio file descriptor; null when the message carries no file, and written at record tag 4
     * only when present.
     */
    private Attachment voice;
    private int rate;
    private long totalTime;
    private boolean isListen;
    /**
     * Local path set through setSrc; stored at tag 3 and passed through Parcels, but never copied
     * into VoiceDetail.
     */
    private String voicePath;

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Tags 0 to 4 must match the indices readFrom uses; version 1 tells readFrom that tag 4
        // holds a current-format Attachment.
        writer.setVersion(1);
        writer.putInt(0, rate);
        writer.putLong(1, totalTime);
        writer.putByte(2, (byte) (isListen ? 1 : 0));
        writer.putStr(3, voicePath);
        if (voice != null) {
            writer.putRecord(4, voice);
        }

    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        rate = reader.getInt(0, 0);

        totalTime = reader.getLong(1, 0);
        // Only a stored byte of exactly 1 means listened; a missing tag defaults to 0, and any
        // other value reads as false.
        isListen = reader.getByte(2, (byte) 0) == 1 ? true : false;
        voicePath = reader.getStr(3);

        boolean isNeedTransData = false;

        // Fetched before the version check because both branches use it; null when no attachment
        // was stored.
        Record.RecordReader subReader = reader.getRecord(4);

        if (reader.getVersion() == 0) {
            // old format: migrate the stored attachment into the attachment table
            if (subReader != null) {
                voice = new Attachment();

                AttachmentInfo attachmentInfo = new AttachmentInfo();
                attachmentInfo.readOld(subReader);

                // The old record's id becomes the fileId on both objects and this fresh id
                // replaces it, so the payload's Attachment and the table row share one new id.
                String voiceId = CinHelper.getHexUUID() + "_SOUND";

                attachmentInfo.setFileId(attachmentInfo.getId());
                voice.setFileId(attachmentInfo.getId());
                attachmentInfo.setId(voiceId);
                voice.setId(voiceId);
                voice.setSize(attachmentInfo.getSize());
                voice.setName(attachmentInfo.getName());
                voice.setType(attachmentInfo.getType());

                // Status is recomputed from the file on disk: with a stored size of 2048, a
                // 2048-byte file gives TRANSFERRED with 2048 transferred, while a 1000-byte or
                // missing file gives FAILED with 0. An empty path keeps whatever status readOld
                // set.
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
                // Runs once for each version-0 record that held an attachment.
                ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(attachmentInfo);
            }
            // Set even when no attachment was stored, so every version-0 record returns true.
            isNeedTransData = true;
        } else if (reader.getVersion() == 1){
            if (subReader != null) {
                voice = new Attachment();
                voice.readFrom(subReader);
            }
        }

        return isNeedTransData;

    }

    @Override
    protected void fromDetail(VoiceDetail detail) {

        rate = detail.rate;
        totalTime = detail.totalTime;

        // A null or empty fileId means no audio file and leaves voice unchanged; the Attachment
        // built here gets type 2, and no id is set on it here.
        if (!TextUtils.isEmpty(detail.fileId)) {
            voice = new Attachment();
            voice.setType(2);
            voice.setFileId(detail.fileId);
            voice.setSize(detail.fileSize);
            voice.setPreSignUrl(detail.preSignUrl);
            voice.setGatewayUrl(detail.gatewayUrl);
        }
    }

    @Override
    protected VoiceDetail toDetail() {
        VoiceDetail detail = new VoiceDetail();
        detail.rate = rate;
        if (voice != null) {
            // File fields are sent only when the Attachment has both an id and a fileId; otherwise
            // the detail's file fields keep their defaults.
            if (!TextUtils.isEmpty(voice.getId()) && !TextUtils.isEmpty(voice.getFileId())) {
                detail.fileId = voice.getFileId();
                detail.fileSize = voice.getSize();
                detail.preSignUrl = voice.getPreSignUrl();
                detail.gatewayUrl = voice.getGatewayUrl();
            }
        }
        detail.totalTime = totalTime;
        return detail;
    }

    @Override
    public String getVoiceId() {
        // Returns an empty string rather than null when no attachment exists, though a present
        // attachment may still return a null id.
        return voice != null ? voice.getId() : "";
    }

    @Override
    public String getVoiceUrl() {
        return voice != null ? voice.getGatewayUrl() : "";
    }

    @Override
    public int getRate() {
        return rate;
    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }

    @Override
    public boolean isListen() {
        return isListen;
    }

    @Override
    public void setSrc(String src) {
        voicePath = src;
    }

    public String getSrc() {
        return voicePath;
    }

    public void setVoice(Attachment voice) {
        this.voice = voice;
    }

    public Attachment getVoice() {
        return voice;
    }


    public void setListen(boolean isListen) {
        this.isListen = isListen;
    }

    @Override
    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }


    @Override
    public int getType() {
        return 258;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other misaligns every later value.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        // 读取数据
        voice = in.readParcelable(Attachment.class.getClassLoader());
        rate = in.readInt();
        totalTime = in.readLong();
        // writeToParcel encodes the flag as 1 or 0.
        isListen = in.readInt() == 1;
        voicePath = in.readString();
    }

    /**
     * Rebuilds a payload from a Parcel by running readFromParcel on a new empty instance.
     */
    public static final Parcelable.Creator<VoicePayload> CREATOR = new Parcelable.Creator<VoicePayload>() {
        @Override
        public VoicePayload createFromParcel(Parcel source) {
            VoicePayload payload = new VoicePayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public VoicePayload[] newArray(int size) {
            return new VoicePayload[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 序列化数据
        dest.writeParcelable(voice, flags);
        dest.writeInt(rate);
        dest.writeLong(totalTime);
        dest.writeInt(isListen ? 1 : 0);
        dest.writeString(voicePath);
    }
}
