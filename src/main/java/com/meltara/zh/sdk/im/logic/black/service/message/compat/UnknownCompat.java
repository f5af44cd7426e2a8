/*
 * Keeps a message row's msg_multimedia blob unparsed, as the data of an UnknownPayload, on the
 * ZHMessage that the base class reads from the same cursor row.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.UnknownPayload;

@SuppressWarnings("unused")
public class UnknownCompat extends BaseMsgCompat {
    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        UnknownPayload payload = new UnknownPayload();
        payload.data = cursor.getBlob(columnIndex("msg_multimedia"));
        msg.setPayload(payload);
        return msg;
    }
}
