/*
 * Reads an external-message row: after the shared fields, the payload takes its source, handle and
 * type from headers of a CinMessage parsed from msg_multimedia, and its parameter string from that
 * message's first body.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ExternalPayload;

public class ExternalCompat extends BaseMsgCompat {
    /**
     * Header tags with the high bit set, hence the byte casts.
     */
    private static final byte MSG_FROM =        (byte) 0x81;
    private static final byte MSG_HANDLE =      (byte) 0x83;
    private static final byte MSG_TYPE =        (byte) 0x85;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        ExternalPayload payload = new ExternalPayload();
        msg.setPayload(payload);
        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));
        // With no blob the payload is attached but left unfilled.
        if (multimedia != null) {
            CinMessage cinMessage = CinMessageReader.parse(multimedia);
            payload.setMsgFrom((int) cinMessage.getInt64Header(MSG_FROM, 0L));
            payload.setMsgHandle(cinMessage.getStringHeader(MSG_HANDLE, null));
            payload.setMsgType((int) cinMessage.getInt64Header(MSG_TYPE, 0L));
            payload.setMsgParam(cinMessage.getBody(0).getString());
        }

        return msg;
    }
}
