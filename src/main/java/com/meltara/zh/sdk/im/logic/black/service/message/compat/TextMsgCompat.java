/*
 * Builds a ZHMessage with a TextPayload from a message row: the inherited readRecord fills the
 * common fields, and the msg_content column supplies the text.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;

public class TextMsgCompat extends BaseMsgCompat{
    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        TextPayload payload = new TextPayload();
        payload.setContent(cursor.getString(columnIndex("msg_content")));
        msg.setPayload(payload);
        return msg;
    }
}
