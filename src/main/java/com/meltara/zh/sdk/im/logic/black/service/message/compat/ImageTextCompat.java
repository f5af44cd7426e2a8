/*
 * Rebuilds an image-text message from a stored database row. The base reader fills the common
 * fields first. The multimedia blob is then parsed, and each body that parses becomes one entity
 * carrying a title, date, description, ids and type flags. Nested sub-messages inside each entity
 * supply the url, a replacement description and a size value. The chosen file id becomes an
 * attachment that is set on the entity and also written through the attachment service. A row with
 * no blob yields a message whose payload has no entity list.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextEntity;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;

import java.util.ArrayList;

public class ImageTextCompat extends BaseMsgCompat {

    /**
     * Header keys looked up on the top-level entity messages and on their nested sub-messages.
     */
    private static final byte HEADER_TITLE = 0x01;
    private static final byte HEADER_IMAGEID = 0x02;
    private static final byte HEADER_IMAGESIZE = 0x03;
    private static final byte HEADER_DATE = 0x04;
    private static final byte HEADER_DESCRIPTION = 0x05;
    private static final byte HEADER_ORDERID = 0x06;
    private static final byte HEADER_MODEL = 0x07;
    private static final byte HEADER_IMAGETEXTTYPE = 0x08;
    private static final byte HEADER_IMAGE_THUMBPATH = 0x09;
    private static final byte HEADER_IMAGE_THUMBSTATUS = 0x0A;
    private static final byte HEADER_MESSAGE_ID = 0x0B;
    private static final byte HEADER_IMG_TEXT_ID = 0x0C;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);

        // The payload is attached before the blob check, so a row without multimedia still returns
        // a message carrying an ImageTextPayload.
        ImageTextPayload payload = new ImageTextPayload();
        msg.setPayload(payload);

        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));

        if (multimedia == null) {
            return msg;
        }

        CinMessage cin = CinMessageReader.parse(multimedia);
        // The capacity is the body count, but the list can end up shorter because bodies that fail
        // to parse are skipped.
        ArrayList<ImageTextEntity> entities = new ArrayList<>(cin.getBodys().size());
        payload.setImageTextEntities(entities);
        ImageTextEntity entity;
        // The for-each took its iterator from the top-level message, so reassigning cin inside the
        // loop does not change which bodies are visited.
        for (CinBody body : cin.getBodys()) {
            cin = CinHelper.parseMsgFromBody(body);
            if (cin == null) {
                continue;
            }

            entity = new ImageTextEntity();
            entities.add(entity);
            entity.setTitle(cin.getStringHeader(HEADER_TITLE, null));

            // Missing numeric headers default to 0 and missing string headers to null.
            entity.setDateTime(cin.getInt64Header(HEADER_DATE, 0));
            entity.setDescription(cin.getStringHeader(HEADER_DESCRIPTION, null));

            entity.setImgTextId(cin.getStringHeader(HEADER_IMG_TEXT_ID, null));
            // Type and model are stored as int by casting the 64-bit header value.
            entity.setImgTextType((int) cin.getInt64Header(HEADER_IMAGETEXTTYPE, 0));
            entity.setModel((int) cin.getInt64Header(HEADER_MODEL, 0));
            entity.setPublicMsgId(cin.getStringHeader(HEADER_MESSAGE_ID, null));

            String id = null, size = null, url = null;

            // Each sub-message is classified by the first header that matches, checked in the
            // order image id, title, size. A sub-message carrying both an image id and a title
            // sets only the url. When several sub-messages match, the last one is the last to set
            // its field.
            for (CinBody body1 : cin.getBodys()) {
                CinMessage sub = CinHelper.parseMsgFromBody(body1);
                if (sub == null) {
                    continue;
                }
                // cin tracks the last sub-message that parsed. The image id, size, thumb path and
                // thumb status below are read from it, and if no sub-message parsed it stays the
                // entity message itself.
                cin = sub;

                if (cin.containsHeader(HEADER_IMAGEID)) {
                    entity.setUrl(cin.getBody().getString());
                } else if (cin.containsHeader(HEADER_TITLE)) {
                    entity.setDescription(cin.getBody().getString());
                } else if (cin.containsHeader(HEADER_IMAGESIZE)) {
                    size = cin.getBody().getHexString();
                }
            }

            id = cin.getStringHeader(HEADER_IMAGEID, null);

            // The hex body of a size sub-message takes priority as the file id. Example: if a size
            // sub-message is present, the first branch runs and the image id is ignored; if there
            // is none, url is empty and the image-id branch runs instead.
            url = size;

            if (!TextUtils.isEmpty(url)) {
                Attachment attachment = new Attachment();
                AttachmentInfo attachmentInfo = new AttachmentInfo();

                // A fresh id, a hex UUID plus "_THUMB", is shared by the Attachment kept on the
                // entity and the AttachmentInfo record that is saved.
                String attId = CinHelper.getHexUUID() + "_THUMB";

                attachment.setId(attId);
                attachmentInfo.setId(attId);
                attachmentInfo.setType(5);

                attachment.setFileId(url);
                attachmentInfo.setFileId(url);
                // Size defaults to -1 when the header is missing. The status header defaults to 0
                // before it goes through compatFileStatus.
                attachment.setSize(cin.getInt64Header(HEADER_IMAGESIZE, -1));
                attachmentInfo.setSize(attachment.getSize());
                attachmentInfo.setPath(cin.getStringHeader(HEADER_IMAGE_THUMBPATH, null));
                attachmentInfo.setStatus(
                        compatFileStatus(
                                (int) cin.getInt64Header(HEADER_IMAGE_THUMBSTATUS, 0)));

                entity.setImage(attachment);

                //Save
                ZHClientBlack.service(AttachmentService.class)
                        .insertOrReplaceAttachment(attachmentInfo);
                // continue skips the image-id branch, so an entity never gets two attachments.
                continue;
            }

            // Fallback used only when no size sub-message gave a file id: the image-id header of
            // the last parsed sub-message becomes the file id, with the same size, path and status
            // handling.
            if (!TextUtils.isEmpty(id)) {
                Attachment attachment = new Attachment();
                AttachmentInfo attachmentInfo = new AttachmentInfo();

                String attId = CinHelper.getHexUUID() + "_THUMB";

                attachment.setId(attId);
                attachmentInfo.setId(attId);

                attachment.setFileId(id);
                attachmentInfo.setFileId(id);
                attachment.setSize(cin.getInt64Header(HEADER_IMAGESIZE, -1));
                attachmentInfo.setSize(attachment.getSize());
                attachmentInfo.setPath(cin.getStringHeader(HEADER_IMAGE_THUMBPATH, null));
                attachmentInfo.setStatus(
                        compatFileStatus(
                                (int) cin.getInt64Header(HEADER_IMAGE_THUMBSTATUS, 0)));

                entity.setImage(attachment);

                //Save
                ZHClientBlack.service(AttachmentService.class)
                        .insertOrReplaceAttachment(attachmentInfo);
            }
        }

        return msg;
    }
}
