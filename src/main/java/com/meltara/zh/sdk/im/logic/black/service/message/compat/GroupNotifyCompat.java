/*
 * Reads a group-notification row as the shared message fields plus an InnerNotifyPayload holding
 * the msg_content text.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.InnerNotifyPayload;

public class GroupNotifyCompat extends BaseMsgCompat {
    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        InnerNotifyPayload payload = new InnerNotifyPayload();
        // Only this one column is read for the payload; the multimedia blob is not used for this
        // type.
        payload.setContent(cursor.getString(columnIndex("msg_content")));
        msg.setPayload(payload);
        return msg;
    }
}
