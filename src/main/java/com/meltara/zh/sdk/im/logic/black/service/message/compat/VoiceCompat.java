/*
 * Reads a voice message row into a ZHMessage with a VoicePayload. The listened flag comes from a
 * column. Rate, duration and file details come from headers of the CinMessage parsed out of the
 * msg_multimedia blob. When that blob names a file, the method also writes a matching
 * AttachmentInfo through AttachmentService, so reading a record changes storage.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.VoicePayload;

@SuppressWarnings("unused,NumericCastThatLosesPrecision")
public class VoiceCompat extends BaseMsgCompat {

    private static final byte HEADER_FILE_ID                = 12;
    private static final byte HEADER_FILE_SIZE              = 3;
    private static final byte HEADER_HD_PATH                = 2;
    private static final byte HEADER_VOICE_TIME             = 10;
    private static final byte HEADER_VOICE_RATE             = 21;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);

        VoicePayload payload = new VoicePayload();
        msg.setPayload(payload);
        // Only the value 1 counts as listened; 0 or any other number leaves the flag false.
        int listen = cursor.getInt(columnIndex("message_listen"));
        //noinspection IntegerEqualsBooleanExpression
        payload.setListen(listen == 1);

        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));
        // Without a blob the payload keeps only the listened flag, and rate, duration, source and
        // attachment stay unset.
        if (multimedia != null) {
            CinMessage cinMessage = CinMessageReader.parse(multimedia);
            // A missing rate or duration header yields 0, and the rate is narrowed from long to
            // int.
            payload.setRate((int) cinMessage.getInt64Header(HEADER_VOICE_RATE, 0));
            payload.setTotalTime(cinMessage.getInt64Header(HEADER_VOICE_TIME, 0));
            String fileId = cinMessage.getStringHeader(HEADER_FILE_ID, null);
            // A null or empty file id means no attachment is built or stored.
            if (!TextUtils.isEmpty(fileId)) {
                Attachment attachment = new Attachment();

                AttachmentInfo info = new AttachmentInfo();
                // The payload's Attachment and the stored AttachmentInfo share this id, file id
                // and size, which ties the payload to the stored row.
                String attachmentId = CinHelper.getHexUUID() + "_SOUND";
                attachment.setId(attachmentId);
                info.setId(attachmentId);
                // attachment type 2: voice
                attachment.setType(2);
                info.setType(2);

                attachment.setFileId(fileId);
                info.setFileId(fileId);
                // A missing size header gives -1, which is copied to the stored info as well.
                attachment.setSize(cinMessage.getInt64Header(HEADER_FILE_SIZE, -1));
                info.setSize(attachment.getSize());

                // The same path header is both the stored attachment path and the payload source.
                info.setPath(cinMessage.getStringHeader(HEADER_HD_PATH, null));
                payload.setSrc(info.getPath());
                payload.setVoice(attachment);
                ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(info);
            }
        }
        return msg;
    }
}
