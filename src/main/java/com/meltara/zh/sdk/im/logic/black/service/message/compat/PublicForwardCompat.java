/*
 * Rebuilds a forwarded public-account article from a stored row. The blob's headers give the
 * title, description, article id and type, platform id and name, and an optional thumbnail that is
 * saved through the attachment service. The blob's body gives the link url. A row without a blob
 * returns the message with an unfilled PublicForwardPayload.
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
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicForwardPayload;

public class PublicForwardCompat extends BaseMsgCompat {

    private static final byte HEADER_TITLE = 0x01;
    private static final byte HEADER_IMAGEID = 0x02;
    private static final byte HEADER_IMAGESIZE = 0x03;
    private static final byte HEADER_DESCRIPTION = 0x04;
    private static final byte HEADER_PLATFORMID = 0x05;
    private static final byte HEADER_PLATFORMNAME = 0x06;
    private static final byte HEADER_IMAGETEXTTYPE = 0x07;
    private static final byte HEADER_IMAGETHUMBPATH = 0x08;
    private static final byte HEADER_IMAGETHUMBSTATUS = 0x09;
    private static final byte HEADER_PUBLICIMGTEXTID = 0x0B;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);

        PublicForwardPayload payload = new PublicForwardPayload();
        msg.setPayload(payload);

        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));

        if (multimedia == null) {
            return msg;
        }

        CinMessage cin = CinMessageReader.parse(multimedia);

        payload.setTitle(cin.getStringHeader(HEADER_TITLE, null));
        payload.setDescription(cin.getStringHeader(HEADER_DESCRIPTION, null));

        payload.setImgTextId(cin.getStringHeader(HEADER_PUBLICIMGTEXTID, null));
        // The type is cast from the 64-bit header value. Missing numeric headers read as 0, so a
        // missing platform id becomes a publicId of 0.
        payload.setImgTextType((int) cin.getInt64Header(HEADER_IMAGETEXTTYPE, 0));

        payload.setPublicId(cin.getInt64Header(HEADER_PLATFORMID, 0));
        payload.setPublicName(cin.getStringHeader(HEADER_PLATFORMNAME, null));

        String id = cin.getStringHeader(HEADER_IMAGEID, null);

        // A thumbnail is built only when the image id is non-empty. It gets a fresh hex UUID plus
        // "_THUMB" shared by both objects, a size defaulting to -1, and a status whose header
        // defaults to 0 before compatFileStatus.
        if (!TextUtils.isEmpty(id)) {
            Attachment attachment = new Attachment();
            AttachmentInfo attachmentInfo = new AttachmentInfo();
            attachment.setType(1);
            attachmentInfo.setType(1);

            String attId = CinHelper.getHexUUID() + "_THUMB";

            attachmentInfo.setId(attId);
            attachment.setId(attId);

            attachment.setFileId(id);
            attachmentInfo.setFileId(id);
            attachment.setSize(cin.getInt64Header(HEADER_IMAGESIZE, -1));
            attachmentInfo.setSize(attachment.getSize());
            attachmentInfo.setPath(cin.getStringHeader(HEADER_IMAGETHUMBPATH, null));
            attachmentInfo.setStatus(
                    compatFileStatus(
                            (int) cin.getInt64Header(HEADER_IMAGETHUMBSTATUS, 0)));

            payload.setImage(attachment);

            ZHClientBlack.service(AttachmentService.class).
                    insertOrReplaceAttachment(attachmentInfo);
        }

        // The url is taken from the blob's body whether or not a thumbnail was found.
        payload.setUrl(cin.getBody().getString());

        return msg;
    }
}
