/*
 * Turns a stored mention-text row into a message: the shared fields come from BaseMsgCompat, then
 * an AtTextPayload gets the text and the mentioned ids parsed from a comma-separated column.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.AtTextPayload;

public class AtTextCompat extends BaseMsgCompat {
    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        AtTextPayload payload = new AtTextPayload();
        msg.setPayload(payload);
        payload.setContent(cursor.getString(columnIndex("msg_content")));

        // A null column leaves no mentioned ids and the all flag unset.
        String atUserIds = cursor.getString(columnIndex("message_atuserids"));
        if (atUserIds != null) {
            String[] users = atUserIds.split(",");
            for (String user : users) {
                try {
                    // Pieces that are not plain base-10 numbers, such as the empty piece in
                    // "1,,2", throw and are logged and skipped.
                    long userId = Long.parseLong(user, 10);
                    // 0 stands for "@all"
                    if (userId == 0) {
                        payload.setAtUserAll(true);
                        // Returning stops the scan: for "7,0,9" id 7 is kept, the all flag is set
                        // and 9 is never read.
                        return msg;
                    }
                    payload.addAtUserId(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return msg;
    }
}
