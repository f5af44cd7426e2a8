/*
 * Reads a contact-card row and chooses its payload by the id in the card: ids that
 * ZHUtils.isUserId accepts give a UserCardPayload with mobile, department, name and url, while any
 * other id gives a PublicCardPayload with just the id and name. The card data comes from headers
 * of a CinMessage parsed from the msg_multimedia blob.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.UserCardPayload;

public class CardCompat extends BaseMsgCompat {
    private static final byte USER_ID = 0x01;
    private static final byte MOBILE_NUM = 0x02;
    private static final byte NAME = 0x03;
    private static final byte DEPARTMENT = 0x08;
    private static final byte URI = 0x10;
    private static final byte HEADID = 0x09;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        // The blob is checked before the shared fields are read, so a row without it yields null
        // rather than a message, and callers must handle that.
        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));
        if (multimedia == null) {
            return null;
        }
        CinMessage cinMessage = CinMessageReader.parse(multimedia);
        ZHMessage msg = super.readRecord(cursor);
        long userId = cinMessage.getInt64Header(CardCompat.USER_ID, 0L);
        if (ZHUtils.isUserId(userId)) {
            UserCardPayload payload = new UserCardPayload();
            payload.setUserId(userId);
            // Missing string headers stay null here, unlike the empty-string defaults in
            // BusinessCardCompat.
            payload.setMobile(cinMessage.getStringHeader(MOBILE_NUM, null));
            payload.setDepartment(cinMessage.getStringHeader(DEPARTMENT, null));
            payload.setUserName(cinMessage.getStringHeader(NAME, null));
            payload.setUrl(cinMessage.getStringHeader(URI, null));
            msg.setPayload(payload);
        } else {
            PublicCardPayload payload = new PublicCardPayload();
            payload.setPublicId(userId);
            payload.setPublicName(cinMessage.getStringHeader(NAME, null));
            msg.setPayload(payload);
        }
        return msg;
    }
}
