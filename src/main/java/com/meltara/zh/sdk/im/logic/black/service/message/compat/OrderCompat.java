/*
 * Rebuilds an order message from a stored row: the HTML text comes from the msg_content column and
 * the link from the body of the multimedia blob.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.OrderPayload;

public class OrderCompat extends BaseMsgCompat {

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        OrderPayload payload = new OrderPayload();
        msg.setPayload(payload);
        payload.setHtmlContent(cursor.getString(columnIndex("msg_content")));

        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));
        // Without a blob the url stays unset, while the HTML content is still filled.
        if (multimedia != null) {
            CinMessage cin = CinMessageReader.parse(multimedia);
            payload.setUrl(cin.getBody().getString());
        }

        return msg;
    }
}
