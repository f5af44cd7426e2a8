/*
 * Describes the rcs_contact table: its content URI, given both as a constant and by a method, and
 * the SQL that creates it.
 */
package com.meltara.zh.sdk.im.logic.black.database.table;

import android.net.Uri;

public class ContactTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/rcs_contact");

    /**
     * Parses a new Uri on each call; it is equal to CONTENT_URI but is not the same object.
     */
    public static Uri getContentUri() {
        return Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/rcs_contact");
    }

    /**
     * IF NOT EXISTS makes this a no-op when the table already exists. Because the declared type is
     * INT64 and not INTEGER, the user_id primary key has integer affinity but does not alias the
     * rowid.
     */
    public static String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS rcs_contact ("
                + "user_id INT64 PRIMARY KEY,"
                + "open_id TEXT,"
                + "rcs_name TEXT,"
                + "department TEXT,"
                + "mobilenumber TEXT,"
                + "officetel TEXT,"
                + "gender TEXT,"
                + "extsysid TEXT,"
                + "detail_url TEXT,"
                + "email TEXT,"
                + "rcs_avatar TEXT,"
                + "nick_name TEXT,"
                + "remark TEXT,"
                + "realName TEXT,"
                + "msgSet INTEGER,"
                + "relation INTEGER,"
                + "version INTEGER"
                + ");";
    }
}
