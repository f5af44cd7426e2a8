/*
 * Reads a single message from a per-peer table whose name is "message" followed by peerId, using a
 * passed database. getLastMessageRawV12 skips rows with msg_status 4 and deleted rows, and it
 * takes the highest msg_local_sequence. getDraftMessageRaw takes only rows with msg_status 4 and
 * reads the newest by msg_datatime. Both return null when no row matches or an exception occurs,
 * and both close any cursor they opened.
 */
package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MessageDAO {

    public static MessageBase getLastMessageRawV12(SQLiteDatabase db, String peerId) {
        MessageBase msg = null;
        Cursor cursor = null;
        // With peerId "123" the query reads table message123. peerId is appended unquoted, so it
        // must form a valid table-name suffix.
        String sql = "select * from message" + peerId + " where msg_status != "
                + 4 + " and msg_delete !=1 "
                + "order by msg_local_sequence desc  limit 1;";
        // Any exception, such as a missing table for this peer, is swallowed without printing and
        // leaves msg null.
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("msg_type"));
                    msg = new MessageBase();
                    msg.setType(type);
                    msg.setMessageId(cursor.getString(cursor.getColumnIndex("msg_id")));
                    msg.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                    msg.setDirection(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                    // Any non-zero msg_read counts as read, so a stored 2 gives true.
                    msg.setRead(cursor.getInt(cursor.getColumnIndex("msg_read")) == 0 ? false : true);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msg;
    }

    public static MessageBase getDraftMessageRaw(SQLiteDatabase db, String peerId) {
        MessageBase msg = null;
        Cursor c = null;
        String sql = "select * from message" + peerId + " where msg_status = "
                + 4 + " order by msg_datatime desc;";
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                // 只取最新的一条草稿
                if (c.moveToNext()) {
                    int type = c.getInt(c.getColumnIndex("msg_type"));
                    msg = new MessageBase();
                    msg.setType(type);
                    msg.setMessageId(c.getString(c.getColumnIndex("msg_id")));
                    msg.setContent(c.getString(c.getColumnIndex("msg_content")));
                    // Unlike getLastMessageRawV12, this fills content and time but not direction,
                    // status or the read flag.
                    msg.setDatetime(c.getLong(c.getColumnIndex("msg_datatime")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return msg;
    }
}
