/*
 * Reads the RCSGroup row with a given numeric group_id from a passed database and copies its
 * group_type and group_message_type into a new RCSGroup. If no row matches, or the cursor is null,
 * it returns null. Only the first matching row is used.
 */
package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupDAO {

    public static RCSGroup getGroupRawV12(SQLiteDatabase db, long group_id) {
        RCSGroup group = null;
        Cursor cursor = null;
        String sql = "select * from RCSGroup where group_id = " + group_id;
        cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                group = new RCSGroup();
                group.setGroupType(cursor.getInt(cursor.getColumnIndex("group_type")));
                group.setMsgType(cursor.getInt(cursor.getColumnIndex("group_message_type")));
            }
            cursor.close();
        }
        return group;
    }

}
