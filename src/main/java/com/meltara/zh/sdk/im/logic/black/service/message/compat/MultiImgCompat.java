/*
 * Rebuilds an image message from a stored row. The blob is parsed, its single body is taken as a
 * nested message, and up to three attachments are built from that message: a thumbnail, the main
 * image and the original. Each attachment is created only when its id header is non-empty. It is
 * placed on the ImagePayload and written through the attachment service with its local path and
 * status. The path of each attachment created is passed to setSrc in the order thumbnail, image,
 * original, and only the original is flagged true.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;

public class MultiImgCompat extends BaseMsgCompat {
    /** 原图地址 */
    private static final byte HEADER_ORIGIN_PATH = 0x7D;
    /** 图片状态 */
    private static final byte HEADER_FILE_STATUS = 0x7B;
    /** 图片地址 */
    private static final byte HEADER_FILE_PATH = 0x7E;

    /** 压缩图状态 */
    private static final byte HEADER_THUMB_STATUS = 0x7C;
    /** 压缩图地址 */
    private static final byte HEADER_THUMB_PATH = 0x7F;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);

        ImagePayload payload = new ImagePayload();
        msg.setPayload(payload);

        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));

        if (multimedia != null) {
            CinMessage cin = CinMessageReader.parse(multimedia);
            // Only the first body is examined; a blob with no body gives a payload with no
            // attachments.
            CinHeader body = cin.getBody();
            if (body != null) {
                cin = CinMessageReader.parse(body.getValue());

                // Thumbnail block: the file id comes from header 0x04 and the size from header
                // 0x05.
                String id = cin.getStringHeader((byte) 0x04, null);

                if (!TextUtils.isEmpty(id)) {
                    Attachment attachment = new Attachment();
                    AttachmentInfo attachmentInfo = new AttachmentInfo();

                    // The suffix (_THUMB, _IMAGE, _SRCIMAGE) keeps the three kinds of attachment
                    // record apart. Each kind gets its own fresh hex UUID.
                    String attId = CinHelper.getHexUUID() + "_THUMB";

                    attachment.setId(attId);
                    attachmentInfo.setId(attId);

                    attachment.setFileId(id);
                    attachmentInfo.setFileId(id);
                    attachment.setType(1);
                    attachmentInfo.setType(1);
                    // The size header is read separately for each object and defaults to -1 when
                    // missing.
                    attachment.setSize(cin.getInt64Header((byte) 0x05, -1));
                    attachmentInfo.setSize(cin.getInt64Header((byte) 0x05, -1));
                    // Thumbnail status and path come from the thumb headers declared above. The
                    // status defaults to 0 before compatFileStatus.
                    attachmentInfo.setStatus(
                            compatFileStatus(
                                    (int) cin.getInt64Header(HEADER_THUMB_STATUS, 0)));
                    attachmentInfo.setPath(cin.getStringHeader(HEADER_THUMB_PATH, null));

                    // The path is passed as is, so setSrc receives null when the path header is
                    // missing.
                    payload.setSrc(attachmentInfo.getPath(), false);

                    payload.setThumb(attachment);

                    //Save
                    ZHClientBlack.service(AttachmentService.class)
                            .insertOrReplaceAttachment(attachmentInfo);
                }

                // id is reused for the main image: the file id comes from header 0x01, the name
                // from 0x03 and the size from 0x02.
                id = cin.getStringHeader((byte) 0x01, null);

                if (!TextUtils.isEmpty(id)) {
                    Attachment attachment = new Attachment();
                    AttachmentInfo attachmentInfo = new AttachmentInfo();

                    String attId = CinHelper.getHexUUID() + "_IMAGE";

                    attachment.setId(attId);
                    attachmentInfo.setId(attId);

                    attachment.setFileId(id);
                    attachmentInfo.setFileId(id);
                    attachment.setType(1);
                    attachmentInfo.setType(1);
                    attachment.setName(cin.getStringHeader((byte) 0x03, null));
                    attachmentInfo.setName(attachment.getName());
                    attachment.setSize(cin.getInt64Header((byte) 0x02, -1));
                    attachmentInfo.setSize(attachment.getSize());
                    attachmentInfo.setStatus(
                            compatFileStatus(
                                    (int) cin.getInt64Header(HEADER_FILE_STATUS, 0)));
                    // Status and path for the main image come from the file headers rather than
                    // the thumb headers.
                    attachmentInfo.setPath(cin.getStringHeader(HEADER_FILE_PATH, null));

                    payload.setSrc(attachmentInfo.getPath(), false);

                    payload.setFile(attachment);

                    //Save
                    ZHClientBlack.service(AttachmentService.class)
                            .insertOrReplaceAttachment(attachmentInfo);
                }

                // Original image: the file id comes from header 0x06 and the size from 0x07.
                id = cin.getStringHeader((byte) 0x06, null);

                if (!TextUtils.isEmpty(id)) {
                    Attachment attachment = new Attachment();
                    AttachmentInfo attachmentInfo = new AttachmentInfo();

                    String attId = CinHelper.getHexUUID() + "_SRCIMAGE";

                    attachment.setId(attId);
                    attachmentInfo.setId(attId);

                    attachment.setFileId(id);
                    attachmentInfo.setFileId(id);
                    attachment.setType(1);
                    attachmentInfo.setType(1);
                    attachment.setSize(cin.getInt64Header((byte) 0x07, -1));
                    attachmentInfo.setSize(attachment.getSize());
                    // The original's status is not read from the record; it is always
                    // AttachmentStatus.NEW.
                    attachmentInfo.setStatus(AttachmentStatus.NEW);
                    attachmentInfo.setPath(cin.getStringHeader(HEADER_ORIGIN_PATH, null));

                    payload.setOrigin(attachment);

                    // The original's path is the last one passed to setSrc and the only one
                    // flagged true.
                    payload.setSrc(attachmentInfo.getPath(), true);

                    //Save
                    ZHClientBlack.service(AttachmentService.class)
                            .insertOrReplaceAttachment(attachmentInfo);
                }
            }
        }

        return msg;
    }
}
