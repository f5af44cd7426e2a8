/*
 * Reads a bill-notification row: after the shared fields, the payload keeps both the raw JSON text
 * from msg_content and the BillNotifyContent object parsed from it with the GSON helper.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.model.BillNotifyContent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.BillPayload;

public class BillCompat extends BaseMsgCompat {
    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        BillPayload payload = new BillPayload();
        msg.setPayload(payload);
        String billJson = cursor.getString(columnIndex("msg_content"));
        payload.setBillJson(billJson);
        // The raw text is set before parsing, so the payload keeps it whatever this call returns.
        BillNotifyContent content = GSON.fromJson(
                billJson,
                BillNotifyContent.class
        );
        payload.setBillContent(content);
        return msg;
    }
}
