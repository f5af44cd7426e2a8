/*
 * Reads an image row and registers its files: after the shared fields, up to three attachments, a
 * thumbnail, an HD image and an original image, are built from headers of a CinMessage parsed from
 * msg_multimedia. Each one present is set on the ImagePayload and also saved as an AttachmentInfo
 * through AttachmentService, so reading a row writes to the attachment store. The payload's source
 * path is set by each attachment in turn, so the last one present decides it.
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
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;

public class ImageCompat extends BaseMsgCompat {
    /**
     * Header tags in the multimedia CinMessage; each attachment has its own id, path and size
     * tags, and only the HD image has a name tag.
     */
    private static final byte HEADER_THUMB_PATH = 0x01;
    private static final byte HEADER_HD_PATH = 0x02;
    private static final byte HEADER_FILE_SIZE = 0x03;
    private static final byte HEADER_FILE_NAME = 0x06;
    private static final byte HEADER_FILE_ID = 0x0c;
    private static final byte HEADER_THUMB_ID = 0x0d;
    private static final byte HEADER_THUMB_SIZE = 0x0e;
    private static final byte HEADER_ORIGIN_ID = 0x13;
    private static final byte HEADER_ORIGIN_SIZE = 0x14;
    private static final byte HEADER_ORIGIN_PATH = 0x16;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        ImagePayload payload = new ImagePayload();
        msg.setPayload(payload);
        byte[] body = cursor.getBlob(columnIndex("msg_multimedia"));
        if (body != null) {
            CinMessage cinMessage = CinMessageReader.parse(body);
            Attachment thumb;
            String fileId;
            String id;
            AttachmentInfo atinfo;

            // An attachment is built only when its file id header is non-empty; a null or empty id
            // skips it without touching the payload.
            fileId = cinMessage.getStringHeader(HEADER_THUMB_ID, null);
            if (!TextUtils.isEmpty(fileId)) {
                thumb = new Attachment();
                atinfo = new AttachmentInfo();
                // The id is CinHelper.getHexUUID() plus a suffix naming the role, and the same id
                // is set on both the payload Attachment and the stored AttachmentInfo.
                id = CinHelper.getHexUUID() + "_THUMB";
                atinfo.setId(id);
                thumb.setId(id);
                atinfo.setFileId(fileId);
                thumb.setFileId(fileId);
                atinfo.setType(1);
                thumb.setType(1);
                atinfo.setPath(cinMessage.getStringHeader(HEADER_THUMB_PATH, null));
                // A missing size header gives -1, which is copied unchanged into the stored
                // record.
                thumb.setSize(cinMessage.getInt64Header(HEADER_THUMB_SIZE, -1L));
                atinfo.setSize(thumb.getSize());

                // The thumbnail and HD image pass false; with only those two present, the source
                // ends as the HD path flagged false, since that call comes later.
                payload.setSrc(atinfo.getPath(), false);
                payload.setThumb(thumb);
                ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(atinfo);
            }

            fileId = cinMessage.getStringHeader(HEADER_FILE_ID, null);
            if (!TextUtils.isEmpty(fileId)) {
                Attachment file = new Attachment();
                atinfo = new AttachmentInfo();
                id = CinHelper.getHexUUID() + "_IMAGE";
                atinfo.setId(id);
                file.setId(id);
                atinfo.setFileId(fileId);
                file.setFileId(fileId);
                file.setType(1);
                atinfo.setType(1);
                file.setName(cinMessage.getStringHeader(HEADER_FILE_NAME, null));
                atinfo.setName(file.getName());
                atinfo.setPath(cinMessage.getStringHeader(HEADER_HD_PATH, null));
                file.setSize(cinMessage.getInt64Header(HEADER_FILE_SIZE, -1L));
                atinfo.setSize(file.getSize());

                payload.setSrc(atinfo.getPath(), false);
                payload.setFile(file);
                ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(atinfo);
            }
            fileId = cinMessage.getStringHeader(HEADER_ORIGIN_ID, null);
            if (!TextUtils.isEmpty(fileId)) {
                Attachment attach = new Attachment();
                atinfo = new AttachmentInfo();
                id = CinHelper.getHexUUID() + "_SRCIMAGE";
                atinfo.setId(id);
                attach.setId(id);
                attach.setFileId(fileId);
                atinfo.setFileId(fileId);
                attach.setType(1);
                atinfo.setType(1);
                atinfo.setPath(cinMessage.getStringHeader(HEADER_ORIGIN_PATH, null));
                attach.setSize(cinMessage.getInt64Header(HEADER_ORIGIN_SIZE, -1L));
                atinfo.setSize(attach.getSize());

                // The original image passes true and, being last, overrides any earlier source:
                // with all three present the source is the original path.
                payload.setSrc(atinfo.getPath(), true);
                payload.setOrigin(attach);
                ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(atinfo);
            }

        }
        return msg;
    }
}
