/*
 * Rebuilds a shared-link message from a stored row, choosing a file-link or a web-link payload
 * from the share-type header of the multimedia blob. File links carry a file type, url, title and
 * size. Web links carry content, url, title and source, plus an optional thumbnail attachment
 * saved through the attachment service. A row without a blob returns null instead of a message, so
 * callers must handle a dropped record.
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
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.FileLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.protocol.message.model.FileLinkDetail;

public class OutLinkCompat extends BaseMsgCompat {

    private static final byte HEADER_THUMB_PATH = 0x01;
    private static final byte HEADER_SHARE_TYPE = 0x18;
    private static final byte HEADER_SHARE_TITLE = 0x19;
    private static final byte HEADER_SHARE_FILETYPE = 0x1A;
    private static final byte HEADER_SHARE_SIZE = 0x1B;
    private static final byte HEADER_SHARE_URL = 0x1C;
    private static final byte HEADER_SHARE_CONTENT = 0x1D;
    private static final byte HEADER_SHARE_IMAGEID = 0x1E;
    private static final byte HEADER_SHARE_FROM = 0x1F;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        // The blob is checked before super.readRecord, so a rejected row never builds the base
        // message.
        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));

        if (multimedia == null) {
            // 无效的NativeContent,丢弃该条
            return null;
        }

        ZHMessage msg = super.readRecord(cursor);
        CinMessage cin = CinMessageReader.parse(multimedia);

        //isType=1,表示文件链接类消息,其余表示网页链接类消息
        if (1 == (int) cin.getInt64Header(HEADER_SHARE_TYPE, 0)) {
            FileLinkPayload payload = new FileLinkPayload();
            msg.setPayload(payload);

            // FileLinkDetail.getFileType maps the file-type string; it receives null when the
            // header is missing.
            payload.setFileType(
                    FileLinkDetail.getFileType(
                            cin.getStringHeader(HEADER_SHARE_FILETYPE, null)));

            payload.setUrl(cin.getStringHeader(HEADER_SHARE_URL, null));
            payload.setTitle(cin.getStringHeader(HEADER_SHARE_TITLE, null));
            // The file size defaults to -1 when the header is absent.
            payload.setFileSize(cin.getInt64Header(HEADER_SHARE_SIZE, -1));
        } else {
            WebLinkPayload payload = new WebLinkPayload();
            msg.setPayload(payload);

            payload.setContent(cin.getStringHeader(HEADER_SHARE_CONTENT, null));
            payload.setUrl(cin.getStringHeader(HEADER_SHARE_URL, null));
            payload.setTitle(cin.getStringHeader(HEADER_SHARE_TITLE, null));
            payload.setFrom(cin.getStringHeader(HEADER_SHARE_FROM, null));

            String id = cin.getStringHeader(HEADER_SHARE_IMAGEID, null);

            // Without an image id the web link is returned with no thumbnail, and nothing is
            // saved.
            if (TextUtils.isEmpty(id)) {
                return msg;
            }

            Attachment attachment = new Attachment();
            AttachmentInfo attachmentInfo = new AttachmentInfo();
            attachment.setType(1);
            attachmentInfo.setType(1);

            String attId = CinHelper.getHexUUID() + "_THUMB";

            attachmentInfo.setId(attId);
            attachment.setId(attId);

            attachment.setFileId(id);
            attachmentInfo.setFileId(id);
            // The thumbnail size reuses the share-size header, defaulting to -1.
            attachment.setSize(cin.getInt64Header(HEADER_SHARE_SIZE, -1));
            attachmentInfo.setSize(attachment.getSize());
            attachmentInfo.setPath(cin.getStringHeader(HEADER_THUMB_PATH, null));

            payload.setSrc(attachmentInfo.getPath());

            payload.setImage(attachment);

            // Unlike every other field here, the thumbnail status comes from the row's
            // msg_file_status column rather than from a blob header.
            attachmentInfo.setStatus(
                    compatFileStatus(cursor.getInt(columnIndex("msg_file_status"))));

            ZHClientBlack.service(AttachmentService.class)
                    .insertOrReplaceAttachment(attachmentInfo);
        }

        return msg;
    }
}
