/*
 * Names the friendApply table and gives its content URI and its creation SQL, into which
 * String.format inserts TABLE_NAME.
 */
package com.meltara.zh.sdk.im.logic.black.database.table;

import android.net.Uri;

public class FriendApplyTable {
    public static Uri getContentUri() {
        return Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/friendApply");
    }

    private static final String TABLE_NAME = "friendApply";

    /**
     * The unique key allows one row for each targetId and direction pair, so a targetId can appear
     * once per direction value. There is no conflict clause, so by default a duplicate pair is
     * rejected. An omitted applyStatus becomes 0 and an omitted readStatus becomes 1.
     */
    public static String getCreateSql() {
        return String.format("CREATE TABLE IF NOT EXISTS  %s "
                        + "("
                        + " targetId INT64 NOT NULL,"
                        + " applyStatus INTEGER DEFAULT 0,"
                        + " readStatus INTEGER DEFAULT 1,"
                        + " direction INTEGER,"
                        + " summary TEXT,"
                        + " createTime INT64,"
                        + " updateTime INT64 ,"
                        + " CONSTRAINT unique_key UNIQUE (targetId,direction) "
                        + ");",
                TABLE_NAME);
    }
}
