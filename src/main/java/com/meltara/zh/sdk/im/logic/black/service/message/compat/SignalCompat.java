/*
 * Builds a ZHMessage with a SignalPayload from a message row: the base class fills the common
 * fields, then the msg_content column becomes the payload content.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.SignalPayload;

public class SignalCompat extends BaseMsgCompat{
    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        SignalPayload payload = new SignalPayload();
        msg.setPayload(payload);
        payload.setContent(cursor.getString(columnIndex("msg_content")));
        return msg;
    }
}
