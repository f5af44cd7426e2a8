/*
 * Reads a business-card row: the shared fields come first, msg_content becomes the payload's extra
 * content, and the card fields are taken from headers of a CinMessage parsed out of the
 * msg_multimedia blob.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.BusinessCardPayload;

public class BusinessCardCompat extends BaseMsgCompat {
    /**
     * Header tags inside the multimedia CinMessage; each selects one card field.
     */
    private static final byte BUSINESS_CARD_CARDTYPE = 1;
    private static final byte BUSINESS_CARD_CARDNAME = 2;
    private static final byte BUSINESS_CARD_REMARK = 3;
    private static final byte BUSINESS_CARD_IDENTIFYIMG = 4;
    private static final byte BUSINESS_CARD_CHATID = 5;
    private static final byte BUSINESS_CARD_DESCRIPTION = 6;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        BusinessCardPayload payload = new BusinessCardPayload();
        msg.setPayload(payload);
        payload.setExtraContent(cursor.getString(columnIndex("msg_content")));
        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));
        // With no blob the message still returns, carrying only the extra content.
        if (multimedia == null) {
            return msg;
        }
        CinMessage cinMessage = CinMessageReader.parse(multimedia);
        // Missing headers fall back to 0 or an empty string; the 64-bit card type is narrowed to
        // int, keeping only its low 32 bits.
        payload.setCardType((int) cinMessage.getInt64Header(BUSINESS_CARD_CARDTYPE, 0L));
        payload.setCardName(cinMessage.getStringHeader(BUSINESS_CARD_CARDNAME, ""));
        payload.setRemark(cinMessage.getStringHeader(BUSINESS_CARD_REMARK, ""));
        payload.setDisplayUserId(cinMessage.getInt64Header(BUSINESS_CARD_IDENTIFYIMG, 0L));
        payload.setTargetChatId(cinMessage.getInt64Header(BUSINESS_CARD_CHATID, 0L));
        payload.setDescription(cinMessage.getStringHeader(BUSINESS_CARD_DESCRIPTION, ""));

        return msg;
    }
}
